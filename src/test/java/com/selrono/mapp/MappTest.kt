/*
 * Runs the Mapp React module against the tracking SDK, which the TrackingSdk helper resets and
 * reads, with a MockWebServer on loopback as the track domain. Each test starts from a fresh SDK
 * and a module initialised with batch support on. Track calls become cached rows keyed by event
 * name, read through TrackingSdk.rows with the count each test expects. flush sends the cached
 * rows to the server as one POST.
 */
package com.selrono.mapp

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ralralio.android.sdk.module.AppModule
import testsupport.TrackingSdk
import testsupport.TrackingSdk.params

@RunWith(RobolectricTestRunner::class)
class MappTest {
  private val server = MockWebServer().apply {
    dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = MockResponse() }
    start(InetAddress.getByName("127.0.0.1"), 0)
  }
  private lateinit var module: Mapp

  @Before
  fun setUp() {
    TrackingSdk.fresh()
    // A plain ReactApplicationContext over the Robolectric application, without a catalyst
    // instance.
    module = Mapp(ReactApplicationContext(RuntimeEnvironment.getApplication())) // as SelroNoPackage creates it
    // Batch support on and debug false; the flush test relies on false keeping the SDK's own log
    // off.
    module.initSdk(JavaOnlyMap.of("trackDomain", server.url("/track").toString(), "trackId", "77", "batchSupportEnabled", true), false)
  }

  @After
  fun tearDown() = server.shutdown()

  @Test
  fun eventsThroughMappBecomeCachedRequests() {
    // initSdk puts the track id into a one-element list, keeps the endpoint and batch flag, and
    // leaves auto tracking off.
    assertEquals(listOf(listOf("77"), server.url("/track").toString(), true, false),
      with(AppModule.config) { listOf(trackIds, trackEndpoint, batchSupport, autoTracking) })
    // A null params entry is accepted and adds nothing to the row.
    module.trackPage(JavaOnlyMap.of("name", "home", "categories", mapOf("1" to "news"), "params", null))
    // Media numbers lose their fraction: position 5.0 becomes "5" and duration 60.0 becomes "60".
    module.trackMedia(JavaOnlyMap.of("pageName", "video", "mediaName", "tg1", "action", "pause", "position", 5.0,
      "duration", 60.0, "categories", mapOf<String, String>(), "customParams", mapOf("9" to "ignored")))
    // Custom event params keep their keys with numbers turned to text as Kotlin does, so 5.0 stays
    // "5.0", and the event name goes under ct.
    module.trackCustomEvent("vote", JavaOnlyMap.of("poll", "p1", "score", 5.0))
    // Click params get the ck prefix, so "2" becomes ck2, beside ct holding the click name.
    module.trackClick(JavaOnlyMap.of("name", "share", "params", mapOf("2" to "x")))

    val rows = TrackingSdk.rows(4)
    // Category key "1" becomes cg1.
    assertEquals(mapOf("cg1" to "news"), rows.getValue("home").params)
    assertEquals(listOf("tg1", "pause", "5", "60"), rows.getValue("video").params.let { p -> listOf("mi", "action", "position", "duration").map { p[it] } })
    assertEquals(mapOf("poll" to "p1", "score" to "5.0", "ct" to "vote"), rows.getValue("vote").params)
    assertEquals(mapOf("ct" to "share", "ck2" to "x"), rows.getValue("share").params)
  }

  @Test
  fun flushWithBatchSupportPostsOneLinePerEventToTheTrackDomain() {
    // OkHttp's own log (the JVM's logger here, Android's log on a device) while the SDK's log is off (debug false)
    val okHttpLog = CopyOnWriteArrayList<String>()
    val okHttpLogger = Logger.getLogger(OkHttpClient::class.java.name)
    // Collects every message the OkHttp client logger publishes while the test runs.
    val handler = object : Handler() {
      override fun publish(record: LogRecord) { okHttpLog += record.message }
      override fun flush() {}
      override fun close() {}
    }.also(okHttpLogger::addHandler)
    module.trackPage(JavaOnlyMap.of("name", "home", "categories", mapOf("1" to "news")))
    module.trackCustomEvent("vote", JavaOnlyMap.of("poll", "p1"))
    // Waits for both events to be cached so the flush has both to send.
    TrackingSdk.rows(2)
    module.flush()

    // The send runs off the test thread, so the test waits for the request to arrive.
    TrackingSdk.waitFor { server.requestCount == 1 }
    val batch = server.takeRequest()
    assertEquals(listOf("POST", "/track"), listOf(batch.method, batch.path))
    // Each body line is a query string; parsing it as the query of a scratch URL on the server
    // gives its parameters, keyed by the name parameter.
    val lines = batch.body.readUtf8().lines().map { server.url("/?$it").let { url -> url.queryParameter("name") to url } }.toMap()
    assertEquals(setOf("home", "vote"), lines.keys)
    assertEquals(listOf("news", "p1", "vote"), listOf(lines.getValue("home").queryParameter("cg1"),
      lines.getValue("vote").queryParameter("poll"), lines.getValue("vote").queryParameter("ct")))
    // No rows are left once the batch has been sent.
    TrackingSdk.rows(0)
    okHttpLogger.removeHandler(handler)
    // No OkHttp log message carries the endpoint path or event data.
    assertEquals(listOf<String>(), okHttpLog.filter { "/track" in it || "name=home" in it })
  }

  @Test
  fun pageWithNonNumericCategoryKeyIsRejected() {
    // Category keys must parse as numbers, so "a" makes trackPage throw NumberFormatException.
    assertThrows(NumberFormatException::class.java) {
      module.trackPage(JavaOnlyMap.of("name", "bad", "categories", mapOf("a" to "x")))
    }
    // The failed call caches nothing, and the module still tracks the next page.
    module.trackPage(JavaOnlyMap.of("name", "good"))
    assertEquals(setOf("good"), TrackingSdk.rows(1).keys)
  }
}
