package testsupport

import android.os.Looper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Ad tags as an ad server answers them: one preroll break of one inline VAST ad with an OM verification. */
object Ads {
  const val CLICK = "https://advertiser.example/landing"

  fun vast(media: String) = """<VAST version="4.1"><Ad id="ad-1"><InLine><AdTitle>Spot</AdTitle>
    <AdVerifications><Verification vendor="vendor.example"><JavaScriptResource apiFramework="omid">
    <![CDATA[https://verify.example/omid.js]]></JavaScriptResource><VerificationParameters>p=1</VerificationParameters>
    </Verification></AdVerifications><Creatives><Creative><UniversalAdId idRegistry="ad-id.org">UAID-1</UniversalAdId>
    <Linear skipoffset="00:00:05"><Duration>00:00:15</Duration><MediaFiles>
    <MediaFile type="video/mp4" delivery="progressive">$media</MediaFile></MediaFiles>
    <VideoClicks><ClickThrough>$CLICK</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>"""

  fun vmap(media: String) = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
    <vmap:AdBreak timeOffset="start" breakType="linear" breakId="preroll"><vmap:AdSource id="pre">
    <vmap:VASTAdData>${vast(media)}</vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>"""

  /** A silent ad of [seconds] as PCM WAV (8 kHz, 16 bit, mono), which ExoPlayer plays here. */
  fun wav(seconds: Int): ByteArray {
    val pcm = ByteArray(16000 * seconds)
    return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
      put("RIFF".toByteArray()); putInt(36 + pcm.size); put("WAVEfmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
      putInt(8000); putInt(16000); putShort(2); putShort(16); put("data".toByteArray()); putInt(pcm.size)
    }.array() + pcm
  }
}

/**
 * Idles the main looper until [done] holds (at most 20 s). Its clock follows real time, so that timeouts on it (e.g. the
 * player's 3 s wait for a loaded ad) leave work on other threads its real time.
 */
fun waitFor(done: () -> Boolean) {
  val start = System.currentTimeMillis()
  var last = start
  while (!done()) {
    val now = System.currentTimeMillis()
    check(now - start < 20_000) { "timed out" }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
    last = now
    Thread.sleep(2)
  }
}

/** Runs [block] off the main thread, as the app's callers do, idling the main looper until it ends. */
fun <T> runAsync(block: suspend () -> T): T {
  val job = GlobalScope.async(Dispatchers.IO) { block() }
  waitFor { job.isCompleted }
  return runBlocking { job.await() }
}
