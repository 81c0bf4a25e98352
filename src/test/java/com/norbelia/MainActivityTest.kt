/*
 * Drives MainActivity under Robolectric and checks what it does on launch, on new intents and on
 * configuration changes by reading back Android state and ReactHost's record of emitted events.
 * Launch is expected to do four things: lock portrait, create notification channel "1", ask for
 * the notification permission and, after the answer, queue a topic subscription in Firebase
 * Messaging's preferences. URL extras are checked against when the React context exists, so the
 * tests step the main looper by hand with idle or idleFor to control when posted work runs.
 */
package com.norbelia

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testsupport.ReactHost
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * A getter, so each use fetches the main looper's shadow; tests advance it to run main-thread
   * work the activity has posted.
   */
  private val looper get() = shadowOf(Looper.getMainLooper())

  /**
   * setup() takes the activity through create, start, postCreate, resume and visible, so it is
   * fully shown before the test reads it; the URL tests call create() alone to stop earlier.
   */
  private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

  @Test
  fun startsPortraitAsksNotificationsThenSubscribes() {
    val activity = launch().get()
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    assertTrue(app.getSystemService(NotificationManager::class.java).getNotificationChannel("1") != null)
    val request = shadowOf(activity).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
    // Nothing is queued before the permission answer, so the subscription hangs on the result
    // callback.
    assertEquals(null, topicQueue())

    // A denial is enough: the subscription is still queued, and the denial only shows as a log
    // line.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
      intArrayOf(PackageManager.PERMISSION_DENIED))
    assertTrue(ShadowLog.getLogsForTag("Notification").any { it.msg == "notification denied" })
    // The subscription is written off the main thread, so the test polls rather than asserting
    // once.
    waitFor { topicQueue() == "S!breakingnews," }
  }

  @Test
  fun urlBeforeReactIsReadyIsEmittedOnce3SecondsAfterTheContextStarts() {
    // Only create() runs here, so the URL extra is read while no React context exists yet.
    val controller = Robolectric.buildActivity(MainActivity::class.java,
      Intent(app, MainActivity::class.java).putExtra("URL", "https://news.example/a")).create()
    ReactHost.context()
    // Creating the context does not emit the waiting URL at once.
    assertEquals(emptyList<Any?>(), ReactHost.emitted("NotificationUrlReceived"))
    // Three seconds of looper time pass before resume; afterwards the URL appears exactly once,
    // not once from the delay and again from resume.
    looper.idleFor(Duration.ofSeconds(3))
    controller.start().resume()
    assertEquals(listOf("https://news.example/a"), ReactHost.emitted("NotificationUrlReceived"))

    // A later intent with the OPEN_URL action emits its URL straight away, after the first.
    controller.newIntent(Intent("com.norbelia.OPEN_URL").putExtra("URL", "https://news.example/b"))
    assertEquals(listOf("https://news.example/a", "https://news.example/b"), ReactHost.emitted("NotificationUrlReceived"))
  }

  @Test
  fun deferredUrlIsSentOnResumeWhenTheContextAlreadyExists() {
    // Same start as the previous test, but resume follows the context with no delay.
    val controller = Robolectric.buildActivity(MainActivity::class.java,
      Intent(app, MainActivity::class.java).putExtra("URL", "https://news.example/c")).create()
    ReactHost.context()
    controller.start().resume()
    assertEquals(listOf("https://news.example/c"), ReactHost.emitted("NotificationUrlReceived"))
    // Four seconds on, the list still has one entry, so the delayed emission does not repeat a URL
    // already sent on resume.
    looper.idleFor(Duration.ofSeconds(4))
    assertEquals(1, ReactHost.emitted("NotificationUrlReceived").size)
  }

  @Test
  fun configurationChangeIsBroadcast() {
    val activity = launch().get()
    // Copies the current configuration so that only the orientation differs.
    val config = Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
    activity.onConfigurationChanged(config)
    // The change is relayed as an app broadcast whose action is the literal string
    // onConfigurationChanged and whose newConfig extra holds the configuration.
    val broadcast = shadowOf(app).broadcastIntents.last()
    assertEquals("onConfigurationChanged", broadcast.action)
    assertEquals(Configuration.ORIENTATION_LANDSCAPE,
      (broadcast.getParcelableExtra("newConfig", Configuration::class.java))!!.orientation)
  }

  /** Firebase Messaging's queue of topic operations ("S!" subscribes), kept until Play services sync them. */
  private fun topicQueue() = app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", null)

  /**
   * Polls up to 1500 times, sleeping 10 ms and then running main-looper work each time, so it
   * gives up after roughly 15 seconds and reports the queue's current value.
   */
  private fun waitFor(condition: () -> Boolean) {
    repeat(1500) {
      if (condition()) return
      Thread.sleep(10)
      looper.idle()
    }
    throw AssertionError("condition not met: topic queue " + topicQueue())
  }
}
