/*
 * Runs the RalraLioTracker React module against the tracking SDK reset and read through
 * TrackingSdk, with a MockWebServer on loopback serving geo-localization JSON under /geo and empty
 * 200s elsewhere. initSdk takes a config map that can point at the geo endpoint. Track calls
 * become cached rows whose params and trackRequest fields the tests inspect, and flush sends them
 * to the server through WorkManager as one GET each. The everId and sid kept in the
 * ralralio_sharedPref preferences tie rows, geo requests and sent requests together.
 */
package com.selrono.ralralio

import android.content.Context
import android.media.AudioManager
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.RecordingPromise
import testsupport.TrackingSdk
import testsupport.TrackingSdk.params

@RunWith(RobolectricTestRunner::class)
class RalraLioTrackerTest {
  /**
   * Geo response body; once fetched, its fields show up on later requests as geoCity, geoCountry,
   * anonym, carrier and the client user agent.
   */
  private val GEO = """{"b_id":"b","session":{"s_id":"s","country":"IT","city":"Roma","anonym":"0","carrier":"tim"},"x_c_u_a":"UA/1"}"""
  private val app = RuntimeEnvironment.getApplication()
  private val server = MockWebServer().apply {
    dispatcher = object : Dispatcher() { // geo-localization data on /geo, 200 elsewhere
      // Matches on the path prefix, so /geo with a query string still gets the geo body.
      override fun dispatch(request: RecordedRequest) = MockResponse().setBody(if (request.path!!.startsWith("/geo")) GEO else "")
    }
    start(InetAddress.getByName("127.0.0.1"), 0)
  }
  private lateinit var module: RalraLioTracker

  @Before
  fun setUp() {
    TrackingSdk.fresh()
    module = RalraLioTracker(ReactApplicationContext(app)) // as SelroNoPackage creates it
  }

  @After
  fun tearDown() = server.shutdown()

  /**
   * The default empty geodataEndpoint is used where no geo fetch is wanted; the geo test passes
   * the server's /geo URL instead.
   */
  private fun config(geodataEndpoint: String = "") = JavaOnlyMap.of(
    "appName", "news", "versionName", "4.3.1", "geodataEndpoint", geodataEndpoint,
    "trackDomain", server.url("/track").toString(), "trackDomainBatch", server.url("/batch").toString(),
    "trackId", "123", "authToken", "token", "timeout", 10, "batchSupportEnabled", false
  )

  /** The next request the server received (waits while WorkManager sends). */
  private fun MockWebServer.takeSent(): RecordedRequest {
    // Each poll takes with a 1 ms timeout and keeps the request once one arrives; how long it
    // keeps trying is up to waitFor.
    var request: RecordedRequest? = null
    TrackingSdk.waitFor { takeRequest(1, TimeUnit.MILLISECONDS)?.also { request = it } != null }
    return request!!
  }

  /**
   * Resolves to an empty string until geo data has been stored, then to the stored JSON text.
   */
  private fun geo() = RecordingPromise().also { module.getGeoLocalizationData(it) }.resolved

  @Test
  fun pageMediaAndClickBecomeCachedRequestsWithTheirParams() {
    module.initSdk(config(), false)
    // Nested maps as a JS map's toHashMap() gives them, numbers as doubles
    module.trackPage(JavaOnlyMap.of(
      "name", "home", "search", "rome", "categories", mapOf("1" to "news", "2" to "italy"), "params", mapOf("3" to "x"),
      "userCategories", mapOf("gender" to "Female", "ua" to "u1", "personalizzazione" to true,
        "birthday" to mapOf("year" to 1990.0, "month" to 5.0, "day" to 7.0))
    ))
    module.trackMedia(JavaOnlyMap.of("pageName", "video", "mediaName", "tg1", "action", "play",
      "position", 10.0, "duration", 600.0, "categories", mapOf("1" to "live")))
    module.trackClick(JavaOnlyMap.of("name", "share", "params", mapOf("4" to "fb")))

    val rows = TrackingSdk.rows(3)
    // Categories, params and user categories become prefixed or renamed params: ua becomes
    // customerId, personalizzazione true becomes uc1 "true", the birthday map becomes 19900507
    // with month and day zero-padded, and gender is lowercased.
    assertEquals(mapOf("cg1" to "news", "cg2" to "italy", "cp3" to "x", "search" to "rome", "uc1" to "true",
      "customerId" to "u1", "birthday" to "19900507", "gender" to "female"), rows.getValue("home").params)
    // Mute and volume come from the current music stream volume, so the expected values are read
    // the same way.
    val volume = (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)
    assertEquals(mapOf("mi" to "tg1", "action" to "play", "position" to "10", "duration" to "600",
      "mute" to if (volume == 0) "1" else "0", "volume" to "$volume", "mg1" to "live"), rows.getValue("video").params)
    assertEquals(mapOf("ct" to "share", "ck4" to "fb"), rows.getValue("share").params)

    val everId = app.getSharedPreferences("ralralio_sharedPref", 0).getString("everId", null)
    val page = rows.getValue("home").trackRequest
    // The first page after init forces a new session and marks the first app open.
    assertEquals(listOf("1", "1"), listOf(page.forceNewSession, page.appFirstOpen))
    // Every row shares the stored everId and one session id, and carries the fixed library
    // version, the NEW request state and API level 35.
    rows.values.forEach {
      with(it.trackRequest) {
        assertEquals(everId, this.everId)
        assertEquals(page.sid, sid)
        assertTrue(sid.isNotEmpty() && sessionStart.isNotEmpty() && timeStamp!!.isNotEmpty())
        assertEquals(listOf("5.1.9", "NEW", "35"), listOf(caldalinVersion, requestState.name, apiLevel))
      }
    }
  }

  @Test
  fun geoDataIsFetchedWithClientHeadersStoredAndResolved() {
    // Before init nothing is stored, so the promise resolves with an empty string.
    assertEquals("", geo())
    module.initSdk(config(server.url("/geo").toString()), false)

    val request = server.takeSent()
    val prefs = app.getSharedPreferences("ralralio_sharedPref", 0)
    // The geo request carries the stored everId and sid as b_id and s_id.
    assertEquals("/geo?b_id=${prefs.getString("everId", null)}&s_id=${prefs.getString("sid", null)}", request.path)
    assertEquals(listOf("news", "4.3.1"), listOf(request.getHeader("x-caller"), request.getHeader("x-caller-version")))
    // Storing the fetched data happens asynchronously, so this polls up to 500 times at 20 ms,
    // about 10 seconds.
    repeat(500) { if (geo() == "") Thread.sleep(20) }
    assertTrue((geo() as String).contains(""""city":"Roma""""))

    // Tracked after the geo data arrived, so the row's request picks up the geo fields.
    module.trackPage(JavaOnlyMap.of("name", "after"))
    with(TrackingSdk.rows(1).getValue("after").trackRequest) {
      assertEquals(listOf("Roma", "IT", "0", "tim", "UA/1"), listOf(geoCity, geoCountry, anonym, carrier, xClientUserAgent))
    }
    module.flush()
    val sent = server.takeSent()
    // City and country go into the sent URL's query, and the user agent into the
    // X-Client-User-Agent header.
    assertEquals(listOf("Roma", "IT"), listOf(sent.requestUrl!!.queryParameter("geoCity"), sent.requestUrl!!.queryParameter("geoCountry")))
    assertEquals("UA/1", sent.getHeader("X-Client-User-Agent"))
  }

  @Test
  fun flushSendsOneRequestPerEventWithItsParamsAndHeadersThenDeletesIt() {
    module.initSdk(config(), false)
    module.trackPage(JavaOnlyMap.of("name", "home", "categories", mapOf("1" to "news")))
    module.trackClick(JavaOnlyMap.of("name", "share", "params", mapOf("4" to "fb")))
    val everId = TrackingSdk.rows(2).getValue("home").trackRequest.everId
    module.flush()

    // Sends may complete in any order, so requests are keyed by their name parameter.
    val sent = List(2) { server.takeSent() }.associateBy { it.requestUrl!!.queryParameter("name") }
    assertEquals(setOf("home", "share"), sent.keys)
    with(sent.getValue("home")) {
      // Each event goes as a GET to the track path, with trackId, everId and its own params in the
      // query.
      assertEquals(listOf("GET", "/track", "123", everId, "news"), listOf(method, requestUrl!!.encodedPath,
        requestUrl!!.queryParameter("trackId"), requestUrl!!.queryParameter("everId"), requestUrl!!.queryParameter("cg1")))
      // authToken is sent unchanged as Authorization, beside the caller name and version headers.
      assertEquals(listOf("token", "news", "4.3.1"), listOf("Authorization", "x-caller", "x-caller-version").map { getHeader(it) })
    }
    assertEquals(listOf("share", "fb"), listOf("ct", "ck4").map { sent.getValue("share").requestUrl!!.queryParameter(it) })
    // Sent rows are deleted from the cache.
    TrackingSdk.rows(0)
  }
}
