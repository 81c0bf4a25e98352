/*
 * Tests the splash screen, which shows the version, waits for the app config, then starts the
 * screen for its link and finishes. The second test points the app config at a local server that
 * fails once and then succeeds. The retry button then appears, and a tap fetches again and moves
 * on to the main screen. The local waitFor runs the main looper between polls so posted work gets
 * done.
 */
package it.evrinex.rainews.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import app.modules.core.remoteconfig.CacheRef
import app.modules.core.remoteconfig.CacheRegistry
import app.modules.core.remoteconfig.builder.repository.RepositoryConfigBuilder
import app.modules.core.remoteconfig.remote.RemoteConfigRepository
import app.modules.core.utils.model.config.AppConfig
import it.evrinex.android.rainews.R
import it.evrinex.rainews.ui.main.MainActivity
import it.evrinex.rainews.ui.splash.SplashScreenActivity
import it.evrinex.rainews.ui.tgr.TGrActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun launch(intent: Intent) = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()

  @Test
  fun showsVersionAndOpensTheScreenOfTheLinkOnceTheConfigIsLoaded() {
    // A region-a link opens the regional screen, carrying the link as intent data.
    val tgr = launch(Intent(app, SplashScreenActivity::class.java, ).setData(Uri.parse("https://www.example.com/tgr/region-a/1")))
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tgr.requestedOrientation)
    assertEquals("Version 4.3.1 (1804030108)", tgr.findViewById<TextView>(R.id.versionNameTW).text.toString())
    val toTgr = shadowOf(tgr).nextStartedActivity
    assertEquals(TGrActivity::class.java.name, toTgr.component!!.className)
    assertEquals("https://www.example.com/tgr/region-a/1", toTgr.dataString)
    assertTrue(tgr.isFinishing)

    // A non-regional link goes to the main screen, with the notification URL passed along.
    val main = launch(Intent(app, SplashScreenActivity::class.java).setData(Uri.parse("https://www.example.com/news/1"))
      .putExtra("notificationUrl", "https://www.example.com/push/1"))
    val toMain = shadowOf(main).nextStartedActivity
    assertEquals(MainActivity::class.java.name, toMain.component!!.className)
    assertEquals("https://www.example.com/news/1", toMain.dataString)
    assertEquals("https://www.example.com/push/1", toMain.getStringExtra("notificationUrl"))
  }

  @Test
  fun failedFetchShowsRetryAndRetryFetchesAgain() {
    val server = MockWebServer()
    server.enqueue(MockResponse().setResponseCode(500))
    server.enqueue(MockResponse().setBody("""{"homeUrl":"https://news.example","baseUrl":"https://news.example"}"""))
    // No bundled or stored config: the screen waits for the remote one.
    @Suppress("UNCHECKED_CAST")
    (CacheRegistry.cache!!.get("appconfig") as CacheRef<AppConfig>).configure(RepositoryConfigBuilder<AppConfig>()
      .apply { remoteConfigRemoteRepository = RemoteConfigRepository(server.url("/MobileConfig.json").toString(), "2.0.13", null) }
      .build())
    // Launched only after the cache points at the server, so the first fetch gets the queued 500.
    val splash = launch(Intent(app, SplashScreenActivity::class.java))
    val retry = splash.findViewById<View>(R.id.retryButton)
    // Advances the main looper's clock by 1.2 s, so work delayed up to then runs before polling
    // starts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
    waitFor { retry.visibility == View.VISIBLE }
    // While the retry button shows, the progress indicator is gone.
    assertEquals(View.GONE, splash.findViewById<View>(R.id.progress).visibility)

    retry.performClick()
    // Tapping retry shows progress again at once, before the second fetch completes.
    assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.progress).visibility)
    waitFor { splash.isFinishing }
    assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    // One failed fetch plus the retry.
    assertEquals(2, server.requestCount)
    server.shutdown()
  }

  /**
   * Tries up to 1000 times, 10 ms apart (about 10 s), running the main looper each time, and
   * throws AssertionError if the condition never holds.
   */
  private fun waitFor(condition: () -> Boolean) {
    repeat(1000) {
      if (condition()) return
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idle()
    }
    throw AssertionError("condition not met")
  }
}
