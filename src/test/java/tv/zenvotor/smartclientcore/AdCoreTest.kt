/*
 * Drives the smartclientcore ad SDK end to end: a MockWebServer on localhost serves VMAP or VAST
 * tags built by Ads, and PublisherFacade plays the publisher's player, recording loads and the
 * callbacks the core registers. Each test connects a core, starts a playlist or a slot, fires
 * player events by invoking the recorded callbacks, and waits for the event names collected by
 * listen. Suspending calls run through runAsync while the main looper idles. The bridge page's
 * received calls and the OM session's events are checked alongside.
 */
package tv.zenvotor.smartclientcore

import adcore.AdCorePage
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.URL
import java.util.Timer
import kotlin.concurrent.timerTask
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.Ads
import testsupport.runAsync
import testsupport.waitFor
import com.google.gson.JsonParser
import kotlinx.coroutines.CompletableDeferred
import com.iab.omid.library.smartcliptv.adsession.a as OmSession
import com.iab.omid.library.smartcliptv.internal.c as OmSessions
import tv.zenvotor.smartclientcore.interfaces.AdBreak
import tv.zenvotor.smartclientcore.interfaces.AdSlotAPIInterface
import tv.zenvotor.smartclientcore.vmap.interfaces.AdPlaylistAPIInterface
import tv.zenvotor.smartclientcore.interfaces.ContentSource
import tv.zenvotor.smartclientcore.interfaces.ElementSize
import tv.zenvotor.smartclientcore.interfaces.EnvironmentVars
import tv.zenvotor.smartclientcore.interfaces.FacadeBase
import tv.zenvotor.smartclientcore.interfaces.FriendlyObstruction
import tv.zenvotor.smartclientcore.interfaces.MediaError
import tv.zenvotor.smartclientcore.vmap.interfaces.AdBreakPositionSetup
import tv.zenvotor.smartclientcore.vmap.interfaces.VASTMacros
import tv.zenvotor.smartclientcore.vmap.SmartClientCore as VmapCore
import tv.zenvotor.smartclientcore.vmap.EVENT as PlaylistEVENT

/** A publisher's player as the ad SDK sees it: it records what the core asks of it. */
class PublisherFacade : FacadeBase {
  /**
   * Every URL passed to load, in order, kept in a list that can be read while another thread adds
   * to it.
   */
  val loaded = CopyOnWriteArrayList<String>()
  /**
   * One callback per event: a later addEventListener replaces the earlier one, and
   * removeEventListener drops the event whatever callback it is given.
   */
  val listeners = mutableMapOf<PLAYER_EVENT_MAP, () -> Unit>()
  /**
   * What load returns; a test sets it to false to make the player report a failed load.
   */
  var loads = true
  /** While set, a load ends only when it completes, as a player's load ends when the media is there. */
  var loading: CompletableDeferred<Unit>? = null
  override fun addEventListener(event: PLAYER_EVENT_MAP, callback: () -> Unit) { listeners[event] = callback }
  override fun removeEventListener(event: PLAYER_EVENT_MAP, callback: () -> Unit) { listeners.remove(event) }
  /**
   * The URL is recorded before the wait, so a held load is already visible in loaded. The value of
   * loads is read before awaiting loading, so changing it during a held load does not affect that
   * call.
   */
  override suspend fun load(url: String, autoPlay: Boolean, disableSeeking: Boolean) = loads.also { loaded.add(url); loading?.await() }
  override suspend fun lockContent() = ContentSource("https://content.example/live.m3u8", 12.0)
  override suspend fun releaseContent() = true
  override fun getCurrentContentSource() = ContentSource("https://content.example/live.m3u8", 12.0)
  override fun getCurrentTime() = 0.0
  override fun getDuration() = 15.0
  override fun getEnvironmentVars(adBreakType: String) = EnvironmentVars()
  override fun getError(): MediaError? = null
  override fun getFriendlyObstructions() = arrayOf<FriendlyObstruction>()
  /**
   * A new, unattached View on every call.
   */
  override fun getPlayerElement() = View(RuntimeEnvironment.getApplication())
  override fun getPlayerSize() = ElementSize(android.graphics.Rect(0, 0, 640, 360), "normal")
  override fun getViewportSize() = getPlayerSize()
  override fun getVolume() = 1.0
  override fun handshakeVersion(apiFacade: String) = "3.2"
  override fun isMuted() = false
  override fun isPaused() = false
  override fun mute() {}
  override fun pause() {}
  override fun play() {}
  override fun seek(offset: Double) {}
  override fun setVolume(volume: Double) {}
  override fun unmute() {}
}

@RunWith(RobolectricTestRunner::class)
class AdCoreTest {
  private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
  private val facade = PublisherFacade()
  /**
   * Looked up on every access: the most recently created page that has received a connectVMAP
   * call; last throws if there is none yet.
   */
  private val page get() = AdCorePage.pages.last { it.received("connectVMAP").isNotEmpty() }

  @After
  fun stop() = server.shutdown()

  /**
   * Connects a VMAP core to the facade and runs its setup off the main thread; both halves of the
   * returned pair must be non-null, or the test fails.
   */
  private fun vmapApis() = runAsync { VmapCore.connect(facade).setup(GlobalConfig()) }.let { it.first!! to it.second!! }

  /** [read] on the main thread, as UI code reads; one still waiting for the main thread after 10 s is interrupted. */
  private fun <T> onMain(read: () -> T): T {
    val main = Thread.currentThread()
    // A daemon timer interrupts the calling thread after 10 s, so a read blocked waiting on the
    // main thread throws instead of hanging the run.
    val timer = Timer(true).apply { schedule(timerTask { main.interrupt() }, 10_000) }
    // Cancelling the timer and then clearing the interrupt flag keep a late or unconsumed
    // interrupt from breaking the test's next blocking call.
    try { return read() } finally { timer.cancel(); Thread.interrupted() }
  }

  /** Records the names of the playlist's and slot's events, in order. */
  private fun listen(playlist: AdPlaylistAPIInterface?, slot: AdSlotAPIInterface) = CopyOnWriteArrayList<String>().also { events ->
    PlaylistEVENT.values().forEach { e -> playlist?.addEventListener(e) { events.add(e.name) } }
    // Slot events are always recorded; playlist events only when a playlist is given, which the
    // plain-core tests do not pass.
    EVENT.values().forEach { e -> slot.addEventListener(e) { events.add(e.name) } }
  }

  private fun startPlaylist(playlist: AdPlaylistAPIInterface, tag: String = "/vmap") {
    // initAdPlaylist requests the tag from the mock server and suspends, so it runs through
    // runAsync; startAdPlaylist then returns without waiting, and callers wait for events
    // themselves.
    runAsync { playlist.initAdPlaylist(AdBreakPositionSetup(tag = server.url(tag).toString()), VASTMacros()) }
    playlist.startAdPlaylist()
  }

  /**
   * Starts the playlist, holding the player's load until the OM session that the SDK sets up on the ad's verification
   * started (a real load takes that long; OMSDK's listener map is not safe for a session stopped while being set up).
   */
  private fun startMeasured(playlist: AdPlaylistAPIInterface): OmSession {
    // Read before starting and subtracted afterwards, so that only entries appearing during this
    // start are considered.
    val sessions = OmSessions.c().b()
    // Set before starting so that the first load of this playlist is already held.
    facade.loading = CompletableDeferred()
    startPlaylist(playlist)
    waitFor { (OmSessions.c().b() - sessions).any { "start 15.0 1.0" in it.events } }
    // loading stays set but completed, so any later load in the same test passes its await at
    // once.
    facade.loading!!.complete(Unit)
    // single fails unless exactly one new entry appeared during this start.
    return (OmSessions.c().b() - sessions).single()
  }

  @Test
  fun vmapPlaylistPlaysItsAdThroughThePublisherPlayer() {
    server.enqueue(MockResponse().setBody(Ads.vmap("http://127.0.0.1/ad.mp4")))
    val (playlist, slot) = vmapApis()
    val events = listen(playlist, slot)
    val removed = CopyOnWriteArrayList<Any>()
    // addEventListener returns the handle that removeEventListener takes; these listeners are
    // removed at once, so removed must stay empty.
    slot.removeEventListener(EVENT.ON_AD_SLOT_START, slot.addEventListener(EVENT.ON_AD_SLOT_START) { removed.add(it) })
    playlist.removeEventListener(PlaylistEVENT.ON_AD_PLAYLIST_START, playlist.addEventListener(PlaylistEVENT.ON_AD_PLAYLIST_START) { removed.add(it) })

    startPlaylist(playlist)
    waitFor { "ON_AD_PLAYING" in events }
    assertEquals(listOf("ON_AD_PLAYLIST_START", "ON_AD_PLAYLIST_LOADED", "ON_AD_PLAYLIST_STARTED", "ON_AD_SLOT_START",
      "ON_AD_SLOT_STARTED", "ON_VERIFICATION_DETECTED", "ON_AD_START", "ON_AD_IMPRESSION", "ON_AD_CREATIVE_VIEW", "ON_AD_PLAYING"), events)
    assertEquals(listOf<Any>(), removed)
    // takeRequest yields the server's first request, so the tag request must have come first.
    assertEquals("/vmap", server.takeRequest().path)
    assertTrue(runAsync { playlist.rawVMAP }!!.contains("vmap:AdBreak"))
    // Read once off and once on the main thread; onMain's interrupt turns a main-thread deadlock
    // into a failure instead of a hang.
    assertTrue(onMain { playlist.rawVMAP }!!.contains("vmap:AdBreak"))
    assertEquals(listOf("https://127.0.0.1/ad.mp4"), facade.loaded) // the core asks for content over https
    // Each received entry is a JSON array: element 1 is the outcome text, and for the lock element
    // 2 is a JSON string whose object holds the content url.
    val lock = page.received("callLockPromise").last()
    assertEquals(listOf("success", "https://content.example/live.m3u8"), listOf(lock[1].asString, JsonParser.parseString(lock[2].asString).asJsonObject["url"].asString))
    assertEquals("success", page.received("callLoadPromise").last()[1].asString)

    // While the ad plays, slot.ad yields the parsed ad; after the playlist completes it yields
    // null, as checked at the end.
    val ad = runAsync { slot.ad!!.await()!! }
    // 15 and 5 come from the tag's Duration 00:00:15 and skipoffset 00:00:05, truncated by toInt.
    assertEquals(listOf("UAID-1", 15, 5, true), listOf(ad.info.universalAdId.idValue, ad.duration.toInt(), ad.skipOffset.toInt(), ad.isSkippable))
    assertEquals(URL(Ads.CLICK), runAsync { slot.clickThrough(true).await() })

    // Earlier ended calls are counted first, so the check below proves that firing ENDED passed
    // exactly one more to the page.
    val ended = page.received("callEventListener").count { it[0].asString == "ended" }
    facade.listeners[PLAYER_EVENT_MAP.ENDED]!!() // the player reached the ad's end
    waitFor { "ON_AD_PLAYLIST_COMPLETE" in events }
    assertEquals(ended + 1, page.received("callEventListener").count { it[0].asString == "ended" })
    assertEquals(listOf("ON_AD_FINISHED", "ON_AD_SLOT_COMPLETE", "ON_AD_SLOT_FINISHED", "ON_AD_PLAYLIST_COMPLETE"), events.takeLast(4))
    assertEquals("success", page.received("callReleasePromise").last()[1].asString)
    assertEquals(null, runAsync { slot.ad!!.await() })
  }

  @Test
  fun omSessionMeasuresAnAdWithVerifications() {
    server.enqueue(MockResponse().setBody(Ads.vmap("http://127.0.0.1/ad.mp4")))
    val (playlist, slot) = vmapApis()
    val events = listen(playlist, slot)
    val session = startMeasured(playlist)
    // The session's verification resource is the JavaScriptResource URL from the tag in Ads.vast.
    assertEquals("https://verify.example/omid.js", session.context.verificationScriptResources.single().resourceUrl.toString())
    waitFor { "impressionOccurred" in session.events }
    assertEquals(listOf("registerAdView", "start", "loaded PREROLL skippable 5.0 autoPlay", "start 15.0 1.0", "impressionOccurred"), session.events)

    facade.listeners[PLAYER_EVENT_MAP.ENDED]!!()
    // Also waiting for the session to leave the collection, so that its final events are recorded
    // before they are read.
    waitFor { "ON_AD_PLAYLIST_COMPLETE" in events && session !in OmSessions.c().b() }
    assertEquals(listOf("complete", "finish"), session.events.takeLast(2))
  }

  @Test
  fun failingAdTagAndFailingLoadEndInErrors() {
    server.enqueue(MockResponse().setResponseCode(404).setBody("no such tag"))
    val (playlist, slot) = vmapApis()
    val events = listen(playlist, slot)
    // runAsync rethrows the job's failure from await, so runCatching captures the InitException
    // here.
    val failure = runCatching { runAsync { playlist.initAdPlaylist(AdBreakPositionSetup(tag = server.url("/missing").toString()), VASTMacros()) } }
    // The message carries the 404 response's body text.
    assertEquals("ad request failed: no such tag", (failure.exceptionOrNull() as InitException).message)
    assertEquals(listOf("ON_AD_PLAYLIST_LOAD_ERROR"), events)
    assertEquals(1008, runAsync { playlist.error }!!.code.toInt())
    // The error code must be the same whether read off or on the main thread.
    assertEquals(1008, onMain { playlist.error }!!.code.toInt())
    assertEquals(null, onMain { runAsync { VmapCore.connect(facade) }.error }) // the page answers no instance error

    // The same playlist is started again after its failed init, now with a valid tag queued.
    server.enqueue(MockResponse().setBody(Ads.vmap("http://127.0.0.1/ad.mp4")))
    // With the player reporting a failed load, the ad ends in ON_AD_ERROR and the page records
    // failure for the load promise.
    facade.loads = false
    startMeasured(playlist)
    waitFor { "ON_AD_PLAYLIST_COMPLETE" in events }
    assertEquals("failure", page.received("callLoadPromise").last()[1].asString)
    // dropWhile skips the events of the failed init and of the playlist start, keeping the four
    // from the slot start.
    assertEquals(listOf("ON_AD_SLOT_STARTED", "ON_VERIFICATION_DETECTED", "ON_AD_ERROR", "ON_AD_SLOT_COMPLETE"), events.dropWhile { it != "ON_AD_SLOT_STARTED" }.take(4))
  }

  @Test
  fun playerErrorEndsTheAdAndIsTheSlotsError() {
    server.enqueue(MockResponse().setBody(Ads.vmap("http://127.0.0.1/ad.mp4")))
    val (playlist, slot) = vmapApis()
    val events = listen(playlist, slot)
    startMeasured(playlist)
    waitFor { "ON_AD_PLAYING" in events }
    // Nothing is held as the slot's error while the ad plays normally.
    assertEquals(null, runAsync { slot.error!!.await() })

    // Invoking the player's ERROR callback ends the ad.
    facade.listeners[PLAYER_EVENT_MAP.ERROR]!!()
    waitFor { "ON_AD_PLAYLIST_COMPLETE" in events }
    assertEquals(listOf("ON_AD_PLAYING", "ON_AD_ERROR", "ON_AD_SLOT_COMPLETE"), events.dropWhile { it != "ON_AD_PLAYING" }.take(3))
    assertEquals(405, runAsync { slot.error!!.await() }!!.code.toInt())
  }

  @Test
  fun plainCoreRunsAnAdSlotThatIsPausedResumedAndSkipped() {
    server.enqueue(MockResponse().setBody(Ads.vast("http://127.0.0.1/ad.mp4")))
    // The plain core's setup yields the slot API directly, with no playlist.
    val slot = runAsync { SmartClientCore.connect(facade).setup(GlobalConfig()) }
    val events = listen(null, slot)
    runAsync { slot.initAdSlot(AdBreak(tag = server.url("/vast").toString()), EnvironmentVars()) }
    slot.startAdSlot()
    waitFor { "ON_AD_PLAYING" in events }
    assertTrue(runAsync { slot.rawXML!!.await() }!!.startsWith("<VAST"))

    slot.pauseAd()
    waitFor { "ON_AD_PAUSED" in events }
    // resume and skip are sent back to back; the last five events show they took effect in that
    // order.
    slot.resumeAd()
    slot.skipAd()
    waitFor { "ON_AD_SLOT_FINISHED" in events }
    assertEquals(listOf("ON_AD_PAUSED", "ON_AD_PLAYING", "ON_AD_SKIPPED", "ON_AD_SLOT_COMPLETE", "ON_AD_SLOT_FINISHED"), events.takeLast(5))
  }

  @Test
  fun nonLinearAdIsShownInTheAdContainerForItsDuration() {
    // A VAST with only a non-linear HTML creative, suggested to show for at least 00:00:01.
    server.enqueue(MockResponse().setBody("""<VAST version="4.1"><Ad id="ov-1"><InLine><AdTitle>Overlay</AdTitle><Creatives><Creative>
      <NonLinearAds><NonLinear minSuggestedDuration="00:00:01"><HTMLResource><![CDATA[<b>Offer: 50% off #1</b>]]></HTMLResource></NonLinear>
      </NonLinearAds></Creative></Creatives></InLine></Ad></VAST>"""))
    val slot = runAsync { SmartClientCore.connect(facade).setup(GlobalConfig()) }
    val events = listen(null, slot)
    val container = FrameLayout(RuntimeEnvironment.getApplication())
    val overlay = AdBreak(tag = server.url("/overlay").toString(), type = AdLinearityType.NON_LINEAR)
    // The container passed in EnvironmentVars is where the core adds the overlay.
    runAsync { slot.initAdSlot(overlay, EnvironmentVars(adContainer = container)) }
    slot.startAdSlot()
    // The core adds one WebView to the container, and the HTML it loads contains the creative.
    waitFor { container.childCount == 1 }
    assertTrue(shadowOf(container.getChildAt(0) as WebView).lastLoadDataWithBaseURL.data.contains("<b>Offer: 50% off #1</b>"))

    waitFor { "ON_AD_SLOT_COMPLETE" in events } // after the ad's duration
    // The overlay has been removed once the slot completes.
    assertEquals(0, container.childCount)
    assertEquals(listOf("ON_AD_SLOT_START", "ON_AD_SLOT_STARTED", "ON_NONLINEAR_DETECTED", "ON_AD_START", "ON_AD_IMPRESSION",
      "ON_AD_FINISHED", "ON_AD_SLOT_COMPLETE"), events.take(7))
  }
}
