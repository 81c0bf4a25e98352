/*
 * Checks the Nielsen React module's bridge methods against AppSdk, whose static instances list
 * records every SDK object the module builds, with its config, metadata, play data, playhead,
 * state and call log. A successful initSdk is expected to build two objects in order: a static one
 * fed the static metadata, then a dynamic one that receives every player call. Calls made before a
 * successful init are dropped.
 */
package com.selrono

import com.facebook.react.bridge.JavaOnlyMap
import com.nielsen.app.sdk.AppSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.ReactHost

/** Nielsen's SDK is the AppSdk stand-in (stubs/main/java), which keeps what the module gave it. */
@RunWith(RobolectricTestRunner::class)
class NielsenTest {
  /**
   * JUnit makes a new test-class instance per test, so each test starts with an uninitialised
   * module.
   */
  private val module = Nielsen(ReactHost.context())
  private val config = JavaOnlyMap.of("appid", "P-DYN", "nol_devDebug", "DEBUG")
  private val staticConfig = JavaOnlyMap.of("appid", "P-STATIC")
  private val staticMetadata = JavaOnlyMap.of("type", "static", "section", "home")

  @Before
  fun clear() = AppSdk.instances.clear()

  @Test
  fun initSdkThenPlayerCallsReachTheDynamicInstanceInOrder() {
    module.initSdk(config, staticConfig, staticMetadata)
    val (static, dynamic) = AppSdk.instances
    assertEquals("P-STATIC", static.config.getString("appid"))
    assertEquals("P-DYN", dynamic.config.getString("appid"))
    assertEquals("home", static.metadata.getString("section"))

    module.play(JavaOnlyMap.of("channelName", "Channel 1"))
    // The fraction is dropped on the way to the SDK: 12.9 arrives as playhead 12.
    module.position(12.9)
    // pause reaches the SDK as a stop call.
    module.pause()
    module.loadMetadata(JavaOnlyMap.of("type", "content", "assetid", "a-1", "length", 1800.0))
    module.end()
    assertEquals("Channel 1", dynamic.playData.getString("channelName"))
    assertEquals(12L, dynamic.playhead)
    assertEquals("a-1", dynamic.metadata.getString("assetid"))
    assertEquals(1800.0, dynamic.metadata.getDouble("length"), 0.0)
    assertEquals(listOf("play", "setPlayheadPosition", "stop", "loadMetadata", "end"),
      dynamic.calls.map { it.substringBefore(' ') })
    assertEquals("ended", dynamic.state)
    // The static object got only its loadMetadata from init; player calls never reach it.
    assertEquals(listOf("loadMetadata"), static.calls.map { it.substringBefore(' ') })
  }

  @Test
  fun callsBeforeInitDoNothingAndASecondInitIsIgnored() {
    module.play(JavaOnlyMap.of("channelName", "Channel 1"))
    module.position(3.0)
    assertEquals(0, AppSdk.instances.size)

    module.initSdk(config, staticConfig, staticMetadata)
    // A second init, even with a different appid, builds nothing new.
    module.initSdk(JavaOnlyMap.of("appid", "OTHER"), staticConfig, staticMetadata)
    assertEquals(2, AppSdk.instances.size)
  }

  @Test
  fun failingInitLeavesNoInstanceAndALaterInitRetries() {
    // A map the SDK's JSON cannot take (a null key) makes the static metadata fail after both instances exist.
    module.initSdk(config, staticConfig, JavaOnlyMap.of(null, "x"))
    // Both objects were built before the failure, yet the module keeps neither: play afterwards
    // leaves the dynamic one's playData null.
    assertEquals(2, AppSdk.instances.size)
    module.play(JavaOnlyMap.of("channelName", "Channel 1"))
    assertNull(AppSdk.instances[1].playData)

    // The retry builds a fresh pair at indexes 2 and 3, and play now reaches index 3.
    module.initSdk(config, staticConfig, staticMetadata)
    assertEquals(4, AppSdk.instances.size)
    module.play(JavaOnlyMap.of("channelName", "Channel 1"))
    assertEquals("Channel 1", AppSdk.instances[3].playData.getString("channelName"))
  }
}
