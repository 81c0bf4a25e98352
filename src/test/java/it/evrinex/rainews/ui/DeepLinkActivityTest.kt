/*
 * Opens links through DeepLinkActivity and checks where it sends them. With no main screen set up,
 * the link and notification URL go to the splash screen. Once MainActivity has been set up, the
 * config decides between the regional screen, an outside ACTION_VIEW and the main screen.
 */
package it.evrinex.rainews.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import it.evrinex.rainews.ui.deeplink.DeepLinkActivity
import it.evrinex.rainews.ui.main.MainActivity
import it.evrinex.rainews.ui.splash.SplashScreenActivity
import it.evrinex.rainews.ui.tgr.TGrActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkActivityTest {
  private val app = RuntimeEnvironment.getApplication()

  /** Opens [link] (and a notification URL) through the deep link screen; returns the intent it started. */
  private fun open(link: String, notificationUrl: String? = null): Intent {
    // When no notification URL is given, putExtra still stores the key, with a null value.
    val intent = Intent(app, DeepLinkActivity::class.java).setData(Uri.parse(link)).putExtra("notificationUrl", notificationUrl)
    val activity: Activity = Robolectric.buildActivity(DeepLinkActivity::class.java, intent).create().get()
    // The screen only routes, so it is expected to be finishing right after create.
    assertTrue(activity.isFinishing)
    return shadowOf(activity).nextStartedActivity
  }

  @Test
  fun inTheBackgroundLinksGoThroughTheSplashScreen() {
    val next = open("https://www.example.com/tgr/region-a/1", "https://www.example.com/push")
    assertEquals(SplashScreenActivity::class.java.name, next.component!!.className)
    assertEquals("https://www.example.com/tgr/region-a/1", next.dataString)
    assertEquals("https://www.example.com/push", next.getStringExtra("notificationUrl"))
  }

  @Test
  fun inTheForegroundLinksAreRoutedByTheConfig() {
    // Setting up MainActivity first is what switches routing from the splash screen to the config.
    Robolectric.buildActivity(MainActivity::class.java).setup()

    val internal = open("https://www.example.com/tgr/region-a/1")
    assertEquals(TGrActivity::class.java.name, internal.component!!.className)
    assertEquals("https://www.example.com/tgr/region-a/1", internal.dataString)

    val external = open("https://www.example.com/tgr/region-b/1")
    assertEquals(Intent.ACTION_VIEW, external.action)
    // No component means an implicit intent that leaves the app for whatever handles the URL.
    assertEquals(null, external.component)

    val other = open("https://www.example.com/news/1", "https://www.example.com/push")
    assertEquals(MainActivity::class.java.name, other.component!!.className)
    assertEquals("https://www.example.com/push", other.getStringExtra("notificationUrl"))
  }
}
