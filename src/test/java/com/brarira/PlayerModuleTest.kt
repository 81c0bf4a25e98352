/*
 * Robolectric tests of the React player module and its view. They cover loading local and served
 * WAV media, transport calls, unreadable media, view clicks, visibility and detaching, DRM setup
 * per operator, event-bus ordering and load-control sizing. ExoPlayer runs with a shadowed audio
 * track that follows the simulated clock: await() polls without moving time, and until() advances
 * it in 10 ms steps. Most tests start through playing(), which loads a three-hour file into a view
 * and waits until JS hears "play". After each test the player is released, and the test waits
 * until it is uninitialized.
 */
package com.brarira

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.brarira.player_event.LoadControlDispatcher
import com.brarira.player_event.PlayerEvent
import com.brarira.player_event.PlayerEventBus
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.FixedTrackSelection
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okio.Buffer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.react.JsCalls
import testsupport.ReactHost
import testsupport.ShadowClockedAudioTrack
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit.MILLISECONDS

/**
 * The player module and view as the app's React host makes them; ExoPlayer plays PCM WAV, in the time of the simulated
 * clock ([ShadowClockedAudioTrack]): tests move the clock only while waiting for playback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowClockedAudioTrack::class])
class PlayerModuleTest {
  private val context = ReactHost.context()
  private val module = context.getNativeModule(PlayerModule::class.java)!!
  private val looper get() = shadowOf(Looper.getMainLooper())
  /**
   * DRM data with a null url and operator; the last DRM test shows this yields no
   * DefaultDrmSessionManager.
   */
  private val noDrm = JavaOnlyMap.of("url", null, "operator", null)

  /**
   * Every payload emitted to JS under the name, in order, each as a map or null.
   */
  private fun events(name: String) = ReactHost.emitted(name).map { it as ReadableMap? }
  private fun types(name: String) = events(name).map { it?.getString("type") }
  /** Waits for [what] while the main thread runs what is due, without moving the clock (playback stays put). */
  private fun await(what: () -> Boolean) = repeat(400) { if (what()) return; Thread.sleep(5); looper.idle() }.also { fail(JsCalls.calls.toString()) }
  /** Waits for [what], moving the clock 10 ms at a time (playback goes on). */
  private fun until(what: () -> Boolean) = repeat(4000) {
    // Returning here leaves until() at once. After 4000 rounds, 40 s of simulated time, the also
    // block fails and prints the recorded JS calls. await() works the same way with 400 rounds.
    if (what()) return
    Thread.sleep(5)
    // Moves the clock 10 ms and runs whatever fell due, so playback advances step by step.
    looper.idleFor(10, MILLISECONDS)
  }.also { fail(JsCalls.calls.toString()) }

  /**
   * The tag given here is the one the test then passes to the module's calls.
   */
  private fun view(tag: Int) = ReactHost.createView(tag, "BrariraView") as PlayerView
  /**
   * Casts the view's player, so the view must already hold an ExoPlayer.
   */
  private val PlayerView.exo get() = player as ExoPlayer

  /**
   * Loads the long file for the tag and makes that view active. It moves the clock until the
   * player plays, then waits without moving it until JS has been told "play".
   */
  private fun playing(tag: Int, drm: ReadableMap = noDrm): PlayerView {
    val view = view(tag)
    module.loadItem(longWav.path, drm, tag)
    module.setToActive(tag)
    until { view.player?.isPlaying == true }
    await { types("onIsPlayingChanged").lastOrNull() == "play" }
    return view
  }

  /** Frames wait for the clock to move instead of moving it (so attached views do not advance playback). */
  @Before
  fun pauseFrames() = ShadowChoreographer.setPaused(true)

  /**
   * Releasing and waiting for the uninitialized state keeps a player from running into the next
   * test.
   */
  @After
  fun releasePlayer() { module.release(0); await { !module.playerInstance.isPlayerInitialized } }

  @Test
  fun initializeThenLoadItemPlaysMediaFromALocalServerInTheViewAndReportsToJs() = MockWebServer().use { server ->
    server.enqueue(MockResponse().setBody(Buffer().write(wav(8000 * 2))))
    val view = view(11)
    module.initialize(11)
    // Initialization finishes asynchronously, so the test waits for it before loading.
    await { module.playerInstance.isPlayerInitialized }
    module.loadItem(server.url("/media/clip.wav").toString(), noDrm, 11)
    module.setToActive(11)
    until { "end" in types("onPlayerStateChanged") && types("onIsPlayingChanged").size == 2 } // each on its own coroutine
    assertEquals("/media/clip.wav", server.takeRequest().path)
    assertTrue("initialized" in types("onPlayerInstanceStateChanged"))
    assertEquals(listOf("ready", "end"), types("onPlayerStateChanged"))
    // the subscription starts on another thread while the load goes on: the first buffering may come before it
    assertEquals("bufferEnd", types("onBufferStateChanged").last())
    assertEquals(listOf("play", "pause"), types("onIsPlayingChanged"))
    val info = events("onPlayerStateChanged").last()!!.getMap("info")!!
    // 16000 samples at 8 kHz give a 2000 ms duration, all of it buffered by the end.
    assertEquals(listOf(2000.0, 2000.0), listOf("duration", "bufferedPosition").map { info.getDouble(it) })
    assertTrue(info.getDouble("currentPosition") >= 2000.0) // the clock moves on in steps
    assertTrue(view.player is ExoPlayer)
  }

  @Test
  fun transportCallsDriveThePlayerAndReleaseEndsIt() {
    val player = playing(12).exo
    module.pause(12)
    await { types("onIsPlayingChanged").last() == "pause" && !player.playWhenReady }
    // Counts the buffer events so far, so the check after the seek looks only at new ones.
    val buffering = types("onBufferStateChanged").size
    // Positions are in milliseconds, so 20000.0 lands at 20 s.
    module.seekToPosition(12, 20000.0)
    await { types("onSeekEnd").size == 1 }
    assertEquals(20000L, player.currentPosition)
    until { types("onBufferStateChanged").drop(buffering) == listOf("bufferStart", "bufferEnd") }
    // seek is relative. 20000 − 5000.9 ends at 15000 here, not 14999, so the fraction does not
    // carry into the position.
    module.seek(12, -5000.9)
    await { types("onSeekEnd").size == 2 }
    assertEquals(15000L, player.currentPosition)
    // On this file goToLiveHead lands at position 0.
    module.goToLiveHead(12)
    await { types("onSeekEnd").size == 3 }
    assertEquals(0L, player.currentPosition)
    module.mute(12)
    // Mute sets the player's volume to 0, and unmute below sets it back to 1.
    await { player.volume == 0f }
    module.unmute(12)
    await { player.volume == 1f }
    module.play(12)
    until { player.isPlaying }
    await { types("onIsPlayingChanged").last() == "play" }
    // Moves the clock until a time update reaches JS, then checks that it reports a position past
    // 0.
    until { "timeUpdate" in types("onTimeUpdate") }
    assertTrue(events("onTimeUpdate").last()!!.getMap("info")!!.getDouble("currentPosition") > 0)

    // The module sends "release" as it ends its own subscription, so JS may or may not get it: a listener of the bus
    // (subscribed at once on this thread) sees the event that the module maps to "release".
    val bus = mutableListOf<PlayerEvent>()
    // Unconfined dispatch starts the listener on the sending thread. The list is synchronized
    // because events may arrive from other threads.
    val listening = PlayerEventBus.instance.registerPlayerEvent(CoroutineScope(Dispatchers.Unconfined)) { synchronized(bus) { bus += it } }
    module.release(12)
    await { !module.playerInstance.isPlayerInitialized && synchronized(bus) { PlayerEvent.OnRelease in bus } }
    listening.cancel()
    // After release the player object still exists but sits idle.
    assertEquals(Player.STATE_IDLE, player.playbackState)
  }

  @Test
  fun aStreamThatCannotBeReadEmitsOnError() {
    view(13)
    // A text file with a .wav name, which the player cannot read as media.
    val broken = File.createTempFile("broken", ".wav").apply { deleteOnExit(); writeText("not a media file") }
    module.loadItem(broken.path, noDrm, 13)
    // The test passes once JS gets an error event; nothing else is checked.
    until { "error" in types("onError") }
  }

  @Test
  fun viewClickAndVisibilityReachTheModuleAndDetachingTheActiveViewReleases() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val view = playing(14)
    val other = view(15)
    // Both views are attached so that their visibility and detach callbacks run.
    activity.setContentView(FrameLayout(activity).apply { addView(view); addView(other) })

    view.performClick()
    // A click emits exactly one event, with no payload.
    assertEquals(listOf(null), ReactHost.emitted("onPlayerViewClick"))

    // Hiding the active view pauses playback, and showing it again resumes it.
    view.visibility = View.INVISIBLE
    await { types("onIsPlayingChanged").last() == "pause" && !view.exo.playWhenReady }
    view.visibility = View.VISIBLE
    await { types("onIsPlayingChanged").last() == "play" && view.exo.isPlaying }
    val emitted = types("onIsPlayingChanged").size
    // In audio mode, hiding the view changes nothing: 40 idle rounds bring no new isPlaying event,
    // and playback continues.
    module.setIsAudio(true)
    view.visibility = View.INVISIBLE
    repeat(40) { Thread.sleep(5); looper.idle() }
    assertEquals(emitted, types("onIsPlayingChanged").size)
    assertTrue(view.exo.isPlaying)
    module.setIsAudio(false)

    (other.parent as FrameLayout).removeView(other)
    // Detaching a view that is not the active one keeps the player.
    assertTrue(module.playerInstance.isPlayerInitialized)
    (view.parent as FrameLayout).removeView(view)
    // Detaching the active view releases the player and clears the view's player.
    await { !module.playerInstance.isPlayerInitialized }
    assertEquals(null, view.player)
  }

  @Test
  fun drmDataBuildsTheLicenseRequestOfEachOperator() {
    // The license URL carries two query parameters. The test reads, by reflection, only how they
    // are split into the DRM manager's fields.
    val url = "http://127.0.0.1:9/license?Authorization=tok-1&device=tv"
    fun drm(operator: String?) = playing(16, JavaOnlyMap.of("url", url, "operator", operator)).exo.drmManager()!!
    // For nagra the full URL stays the license URL, the Authorization value becomes the
    // nv-authorizations header, and no key request parameters are set.
    val nagra = drm("nagra")
    assertEquals(C.WIDEVINE_UUID, nagra.field("uuid"))
    assertEquals(url, nagra.field("callback")!!.field("defaultLicenseUrl"))
    assertEquals(mapOf("nv-authorizations" to "tok-1"), nagra.field("callback")!!.field("keyRequestProperties"))
    assertEquals(emptyMap<String, String>(), nagra.field("keyRequestParameters"))

    // Any other operator sends the URL's query pairs as key request parameters and adds no extra
    // headers.
    val query = drm("other")
    assertEquals(mapOf("Authorization" to "tok-1", "device" to "tv"), query.field("keyRequestParameters"))
    assertEquals(emptyMap<String, String>(), query.field("callback")!!.field("keyRequestProperties"))

    assertFalse(playing(17).exo.drmManager() is DefaultDrmSessionManager)
  }

  @Test
  fun playerEventsReachTheBusListenersInTheOrderSent() {
    val got = mutableListOf<PlayerEvent>()
    val listening = PlayerEventBus.instance.registerPlayerEvent(CoroutineScope(Dispatchers.Unconfined)) { synchronized(got) { got += it } }
    // 5000 alternating events. Mapping each to s or e and joining them lets one string comparison
    // check the order.
    val sent = List(5000) { if (it % 2 == 0) PlayerEvent.Buffering else PlayerEvent.BufferingEnd }
    sent.forEach(PlayerEventBus.instance::sendEvent)
    await { synchronized(got) { got.size >= sent.size } }
    listening.cancel()
    val order = { events: List<PlayerEvent> -> events.mapNotNull { mapOf(PlayerEvent.Buffering to 's', PlayerEvent.BufferingEnd to 'e')[it] }.joinToString("") }
    assertEquals(order(sent), synchronized(got) { order(got) })
  }

  @Test
  fun theLoadControlSizesItsBufferForTheSelectedTracks() {
    val loadControl = LoadControlDispatcher(PlayerEventBus.instance) // as the player's instance builds its player
    val video = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).build()
    val renderer = MediaCodecVideoRenderer(RuntimeEnvironment.getApplication(), MediaCodecSelector.DEFAULT)
    loadControl.onTracksSelected(arrayOf(renderer), TrackGroupArray(TrackGroup(video)), arrayOf(FixedTrackSelection(TrackGroup(video), 0)))
    // 224 allocations making up 14 MB means 64 KB each.
    repeat(224) { loadControl.allocator.allocate() } // 14 MB: past the least buffer, far from a video's
    // With a video track selected, the target buffer is above that amount, so loading goes on at
    // position 0, 0 buffered and normal speed.
    assertTrue(loadControl.shouldContinueLoading(0, 0, 1f))
  }

  /** The DRM session manager the player's media source was built with (ExoPlayer 2.19 keeps it private). */
  private fun ExoPlayer.drmManager() = (field("internalPlayer")!!.field("mediaSourceList")!!
    .field("mediaSourceHolders") as List<*>).single()!!.field("mediaSource")!!.field("mediaSource")!!.field("drmSessionManager")

  /**
   * Walks up the class chain to read a private field by name, since declaredFields covers only one
   * class. It fails with the name when no class in the chain declares it.
   */
  private fun Any.field(name: String): Any? {
    var type: Class<*>? = javaClass
    while (type != null) {
      type.declaredFields.find { it.name == name }?.let { it.isAccessible = true; return it.get(this) }
      type = type.superclass
    }
    error("no field $name")
  }

  companion object {
    /** The header of a WAV of [size] bytes of 8 kHz 8-bit mono PCM. */
    private fun header(size: Int) = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
      .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
      .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(size).array()

    /**
     * Every sample is -128, byte 0x80, the midpoint of 8-bit PCM, so the clip is silence.
     */
    fun wav(size: Int) = header(size) + ByteArray(size) { -128 }

    /** Three hours of it as a local file (sparse: its samples are left zero), so that playback never ends here. */
    val longWav: File by lazy {
      // 8000 bytes a second for three hours: 86,400,000 bytes, which still fits in an Int.
      val size = 8000 * 3600 * 3
      File.createTempFile("media", ".wav").apply {
        deleteOnExit()
        // Only the header is written; setLength brings the file to its full size without writing
        // the samples.
        RandomAccessFile(this, "rw").use { it.write(header(size)); it.setLength(44L + size) }
      }
    }
  }
}
