package com.selrono.mapp

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ralralio.android.sdk.module.AppModule
import testsupport.TrackingSdk
import testsupport.TrackingSdk.params

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // until the manifest's Application compiles (issue 3)
class MappTest {
  private lateinit var module: Mapp

  @Before
  fun setUp() {
    TrackingSdk.fresh()
    module = Mapp(ReactApplicationContext(RuntimeEnvironment.getApplication())) // as SelroNoPackage creates it
    module.initSdk(JavaOnlyMap.of("trackDomain", "http://127.0.0.1:9/track", "trackId", "77", "batchSupportEnabled", true), false)
  }

  @Test
  fun eventsThroughMappBecomeCachedRequests() {
    assertEquals(listOf(listOf("77"), "http://127.0.0.1:9/track", true, false),
      with(AppModule.config) { listOf(trackIds, trackEndpoint, batchSupport, autoTracking) })
    module.trackPage(JavaOnlyMap.of("name", "home", "categories", mapOf("1" to "news"), "params", null))
    module.trackMedia(JavaOnlyMap.of("pageName", "video", "mediaName", "tg1", "action", "pause", "position", 5.0,
      "duration", 60.0, "categories", mapOf<String, String>(), "customParams", mapOf("9" to "ignored")))
    module.trackCustomEvent("vote", JavaOnlyMap.of("poll", "p1", "score", 5.0))
    module.trackClick(JavaOnlyMap.of("name", "share", "params", mapOf("2" to "x")))

    val rows = TrackingSdk.rows(4)
    assertEquals(mapOf("cg1" to "news"), rows.getValue("home").params)
    assertEquals(listOf("tg1", "pause", "5", "60"), rows.getValue("video").params.let { p -> listOf("mi", "action", "position", "duration").map { p[it] } })
    assertEquals(mapOf("poll" to "p1", "score" to "5.0", "ct" to "vote"), rows.getValue("vote").params)
    assertEquals(mapOf("ct" to "share", "ck2" to "x"), rows.getValue("share").params)
  }

  @Test
  fun pageWithNonNumericCategoryKeyIsRejected() {
    assertThrows(NumberFormatException::class.java) {
      module.trackPage(JavaOnlyMap.of("name", "bad", "categories", mapOf("a" to "x")))
    }
    module.trackPage(JavaOnlyMap.of("name", "good"))
    assertEquals(setOf("good"), TrackingSdk.rows(1).keys)
  }
}
