/*
 * Exercises the Firebase messaging service and topic subscription. A data message is delivered to
 * a created service, and the posted notification is checked down to the activity its tap opens. A
 * new token is checked to only write a log line, and a subscription is checked through the pending
 * topic queue that Firebase keeps in shared preferences.
 */
package it.evrinex.rainews.services

import android.app.Notification
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.norbelia.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun messageBecomesANotificationThatOpensTheArticleInTheMainScreen() {
    val data = Bundle().apply { putString("title", "Breaking"); putString("body", "Something happened"); putString("article", "https://news.example/1") }
    Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))

    // single fails unless exactly one notification was posted.
    val notification = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
    assertEquals("1", notification.channelId)
    assertEquals("Breaking", notification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("Something happened", notification.extras.getString(Notification.EXTRA_TEXT))
    val tap = shadowOf(notification.contentIntent).savedIntent
    assertEquals("com.norbelia.OPEN_URL", tap.action)
    assertEquals("https://news.example/1", tap.getStringExtra("URL"))
    // Resolving the saved tap intent through the package manager shows which activity it would
    // open.
    assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name)
  }

  @Test
  fun newTokenIsOnlyLogged() {
    Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token")
    assertEquals("New token received", ShadowLog.getLogsForTag("Notification").last().msg)
  }

  @Test
  fun topicSubscriptionReachesFirebaseMessaging() {
    // NotificationManager here is this package's own class, not Android's, which the first test
    // names in full.
    NotificationManager().subscribeToTopic(app, "breakingnews")
    val queue = { app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", null) }
    // Polls up to 500 times, 10 ms apart, running the main looper in between, so about 5 s at most
    // before the assertion.
    repeat(500) {
      if (queue() != null) return@repeat
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idle()
    }
    assertEquals("S!breakingnews,", queue())
  }
}
