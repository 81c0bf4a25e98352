/*
 * Drives the React Native ad module end to end under Robolectric: each test attaches a
 * ZenvotorView with tag 11 to an activity and calls the module with that tag as JS would. A local
 * HTTPS server hands out a VMAP and then throttled WAV audio. The ad core records what it received
 * on its page, and the events the module emits to JS are read back from the React host. Tests call
 * setup before play, since play needs the playlist API that setup creates, and stop destroys the
 * module and waits until no event is still in flight.
 */
package com.zenvotor

import adcore.AdCorePage
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.iab.omid.library.smartcliptv.adsession.FriendlyObstructionPurpose
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.job
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Ads
import testsupport.ReactHost
import testsupport.waitFor
import com.iab.omid.library.smartcliptv.adsession.a as OmSession
import com.iab.omid.library.smartcliptv.internal.c as OmSessions

@RunWith(RobolectricTestRunner::class)
class ZenvotorModuleTest {
  // The core has the player load ad media over https (FacadeProxy): the local server speaks TLS with a certificate
  // that this test trusts.
  private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
  /**
   * Read before the server block below replaces the process-wide default, so stop can put the
   * original back; the field order matters here.
   */
  private val defaultSockets = HttpsURLConnection.getDefaultSSLSocketFactory()
  private val server = MockWebServer().apply {
    useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
    start(InetAddress.getByName("127.0.0.1"), 0)
    // Trusting the test certificate on HttpsURLConnection's default factory lets HTTPS connections
    // made through that default accept the local server.
    HttpsURLConnection.setDefaultSSLSocketFactory(HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory())
  }
  private val context = ReactHost.context()
  private val module = context.getNativeModule(ZenvotorModule::class.java)!!
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  /**
   * Tag 11 is passed as the last argument of every module call below, which is how those calls
   * reach this view.
   */
  private val view = ReactHost.createView(11, "ZenvotorView", activity) as ZenvotorView
  /**
   * Counts the events recorded before this test instance existed; adEvents drops that many, so
   * counts cover only this test.
   */
  private val seen = ReactHost.emitted("onAdEvent").size
  /**
   * The newest core page that got a connectVMAP call; last throws if no page has one yet.
   */
  private val page get() = AdCorePage.pages.last { it.received("connectVMAP").isNotEmpty() }
  /** This test's OM session while started (the session registry outlives a test). */
  private val session get() = OmSessions.c().b().singleOrNull { it.adView == view }
  /** No ad event is on its way to JS (each goes on its own coroutine, after asking the core for the ad). */
  private val sent get() = view.viewDefaultScope.coroutineContext.job.children.none()

  init {
    // Attaching the view here gives it the activity's content view as parent, which the
    // view-removal tests use.
    activity.setContentView(view)
  }

  @After
  fun stop() {
    module.destroy()
    waitFor { shadowOf(Looper.getMainLooper()).isIdle && sent } // the OM session finished; no event left for the next test
    server.shutdown()
    // Puts back the factory captured in defaultSockets, so later tests get the normal trust
    // settings.
    HttpsURLConnection.setDefaultSSLSocketFactory(defaultSockets)
  }

  private fun url(path: String) = "https://127.0.0.1:${server.port}$path"

  private fun adEvents() = ReactHost.emitted("onAdEvent").drop(seen).map { it as ReadableMap }

  private fun types() = adEvents().map { it.getString("type") }

  private fun setup() {
    // Zero request and video timeouts are passed here; the first test expects them to reach the
    // core as 2 and 4, while the chain timeout of 3 passes through unchanged.
    module.setup(JavaOnlyMap.of("adRequestTimeout", 0, "adRequestChainTimeout", 3, "videoRequestTimeout", 0), false, 11)
    // setup returns before the playlist API exists, and the controls below need it, so its
    // appearance is awaited.
    waitFor { module.adPlaylistAPI != null }
  }

  /**
   * Starts the playlist of an ad of [seconds] and waits until it plays and its OM session started, which it returns.
   * ExoPlayer plays audio here as fast as it gets it: a slow download (8 s of audio a second) keeps the ad playing.
   */
  private fun play(seconds: Int): OmSession {
    // MockWebServer answers in the order responses were queued, whatever the path: the first
    // request, for the VMAP, gets the ad document and the second, for /ad.wav, gets the audio.
    server.enqueue(MockResponse().setBody(Ads.vmap(url("/ad.wav"))))
    // At 8 s of audio a second, a 24 s ad takes about 3 s to arrive and a 60 s one about 7.5 s, so
    // the ad is still playing while the test acts on it.
    server.enqueue(MockResponse().setBody(Buffer().write(Ads.wav(seconds))).throttleBody(128_000, 1, TimeUnit.SECONDS))
    // Counted before starting, so the wait needs a new ON_AD_PLAYING even when an earlier play in
    // the same test already sent one.
    val playing = types().count { it == "ON_AD_PLAYING" }
    module.startPlaylist(url("/vmap"), 11)
    waitFor { types().count { it == "ON_AD_PLAYING" } > playing && session != null }
    return session!!
  }

  @Test
  fun setupAndPlaylistSendTheAdEventsWithTheAdsMetadataToJs() {
    setup()
    // The first argument of the last setupVMAP call carries the timeouts the module handed to the
    // core.
    val timeouts = page.received("setupVMAP").last()[0].asJsonObject["timeouts"].asJsonObject
    assertEquals(listOf(2, 3, 4), listOf("adRequest", "adRequestChain", "videoRequest").map { timeouts[it].asInt })

    play(24)
    waitFor { types().containsAll(listOf("ON_AD_PLAYLIST_START", "ON_AD_PLAYLIST_LOADED", "ON_AD_PLAYLIST_STARTED",
      "ON_AD_SLOT_START", "ON_LOCK_CONTENT", "ON_AD_SLOT_STARTED", "ON_AD_START")) } // in no fixed order
    val start = adEvents().first { it.getString("type") == "ON_AD_START" }.getMap("metadata")!!
    // Numbers come back from the map as doubles, so the expected values are written as 1.0, 5.0
    // and 15.0.
    assertEquals(mapOf("currentAd" to 1.0, "totalAds" to 1.0, "hasClickThrough" to true, "isSkippable" to true, "skipOffset" to 5.0,
      "universalAdId" to "UAID-1", "duration" to 15.0, "adBreakPosition" to 1.0), start.toHashMap())

    waitFor { types().containsAll(listOf("ON_AD_FINISHED", "ON_RELEASE_CONTENT", "ON_AD_SLOT_COMPLETE", "ON_AD_SLOT_FINISHED",
      "ON_AD_PLAYLIST_COMPLETE")) } // the player played the ad to its end
  }

  @Test
  fun aFailedAdTagLeavesTheViewPlayingTheNextTagsAds() {
    setup()
    server.enqueue(MockResponse().setResponseCode(500))
    module.startPlaylist(url("/broken"), 11)
    // The 500 answer makes the core report a playlist load error; also waiting for sent makes sure
    // its events have gone out before the next tag starts.
    waitFor { "AdPlaylistLoadError" in page.events && sent }
    // The same view and module then take a working tag, showing that the failure left them usable.
    play(24)
    waitFor { types().containsAll(listOf("ON_AD_SLOT_START", "ON_AD_START")) }
  }

  @Test
  fun showAndHideChangeTheViewsVisibility() {
    module.show(11)
    waitFor { view.visibility == View.VISIBLE }
    module.hide(11)
    waitFor { view.visibility == View.INVISIBLE }
  }

  @Test
  fun jsControlsAndTheInfoButtonReachThePlayingAd() {
    setup()
    play(60)
    module.pause(11)
    waitFor { "ON_AD_PAUSED" in types() }
    module.play(11)
    // Two: the one play() waited for and the one sent after resuming.
    waitFor { types().count { it == "ON_AD_PLAYING" } == 2 }

    module.infoButtonTapped(11)
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // True when the last pauseAd call comes after the last internal_clickThrough call. For
    // example, positions 5 and 7 give true, and with neither present both indexes are -1 and the
    // result is false.
    val pausedAfterClick = { page.calls.map { it.first }.let { it.lastIndexOf("pauseAd") > it.lastIndexOf("internal_clickThrough") } }
    waitFor { app.peekNextStartedActivity() != null && pausedAfterClick() } // paused for the landing page
    val intent = app.nextStartedActivity
    assertEquals(listOf(Intent.ACTION_VIEW, Ads.CLICK), listOf(intent.action, intent.dataString))

    // Skipping the only ad is expected to end the playlist as well.
    module.skip(11)
    waitFor { types().containsAll(listOf("ON_AD_SKIPPED", "ON_AD_PLAYLIST_COMPLETE")) }
  }

  @Test
  fun contentTimeAndEndReachTheCoreOutsideAds() {
    setup()
    module.setDuration(600, 11)
    module.setCurrentTime(42, 11)
    // Times are passed as integers but recorded as doubles, paired as current time then duration.
    waitFor { page.contentTimes.lastOrNull() == (42.0 to 600.0) }
    // Counts the callEventListener calls whose first argument is "ended"; it is compared with the
    // count taken before, so earlier calls do not matter.
    val ended = { page.received("callEventListener").count { it[0].asString == "ended" } }
    val before = ended()
    module.notifyContentFinished(11)
    waitFor { ended() == before + 1 }
  }

  @Test
  fun friendlyObstructionsRegisteredAfterSetupAreMeasuredUnderTheirPurpose() {
    val skip = ReactHost.createView(12, "RCTView", activity)
    val layer = ReactHost.createView(13, "RCTView", activity)
    module.registerFriendlyObstruction(12, "skip", 11) // before setup: dropped
    setup()
    module.registerFriendlyObstruction(13, "layer", 11)
    val session = play(60)
    waitFor { session.obstructions.isNotEmpty() }
    // Only the obstruction registered after setup reaches the session, and "layer" maps to
    // NOT_VISIBLE.
    assertEquals(mapOf(layer to FriendlyObstructionPurpose.NOT_VISIBLE), session.obstructions)

    // Registered again after setup, "skip" is kept this time and maps to VIDEO_CONTROLS on the
    // player.
    module.registerFriendlyObstruction(12, "skip", 11)
    waitFor { module.friendlyObstructions.size == 2 }
    assertEquals(listOf(FriendlyObstructionPurpose.VIDEO_CONTROLS), module.zenvotorPlayer!!.getFriendlyObstructions().filter { it.view == skip }.map { it.purpose })
  }

  @Test
  fun removingTheNewestViewHandsThePlayerBackToTheViewLeft() {
    val content = view.parent as ViewGroup
    val newer = ReactHost.createView(13, "ZenvotorView", activity) as ZenvotorView
    content.addView(newer)
    // Only the newest attached view holds the module's player; the older one is left with null.
    assertEquals(listOf(null, module.player), listOf(view.player, newer.player))
    content.removeView(newer)
    assertEquals(module.player, view.player)
  }

  @Test
  fun removingTheLastViewDestroysTheAdSession() {
    setup()
    val session = play(60)
    val stops = listOf("stopAdPlaylist", "dispose").map { page.received(it).size }
    // Replacing the content view detaches the only ZenvotorView, which is what tears the ad
    // session down.
    activity.setContentView(View(activity))
    // Each of stopAdPlaylist and dispose must reach the core exactly once more than before, with
    // the slot API cleared and the OM session stopped.
    waitFor { module.adSlotAPI == null && listOf("stopAdPlaylist", "dispose").map { page.received(it).size } == stops.map { it + 1 } && !session.isStarted }
    assertEquals(false, module.zenvotorIsInitialized)

    activity.setContentView(view) // shown again: a new session, whose events reach JS once each
    setup()
    play(60)
    val counts = { listOf("ON_AD_PLAYLIST_START", "ON_AD_SLOT_START").map { type -> types().count { it == type } } }
    waitFor { counts().all { it >= 2 } && sent } // a listener left on the core would send its copy along with these
    // Exactly two each, one from the first session and one from the new one; a third would mean an
    // old listener still forwards events.
    assertEquals(listOf(2, 2), counts())
  }
}
