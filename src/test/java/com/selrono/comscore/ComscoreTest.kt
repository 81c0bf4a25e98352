/*
 * Drives the Comscore React module over the real comscore library, whose native calls are kept in
 * NativeCoreAgent.calls as strings holding a class prefix, a method name and its arguments. The
 * calls getter strips the class prefix so that assertions match on method and arguments alone.
 * Tests check that init, player states and content or ad metadata turn into the expected native
 * calls. The record is static, so it is cleared before each test.
 */
package com.selrono.comscore

import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.comscore.NativeCoreAgent
import testsupport.ReactHost

/** The real comscore library runs; its native core is the stand-in agent, whose record shows what reached it. */
@RunWith(RobolectricTestRunner::class)
class ComscoreTest {
  private val module = Comscore(ReactHost.context())
  /**
   * Drops everything up to the first dot, e.g. "ContentMetadata.programTitleNative [0, News]"
   * becomes "programTitleNative [0, News]".
   */
  private val calls get() = NativeCoreAgent.calls.map { it.substringAfter('.') }

  @Before
  fun clear() = NativeCoreAgent.calls.clear()

  /**
   * Passes when every expected string occurs somewhere in the record, in any order and among other
   * calls; on failure it prints the ones missing.
   */
  private fun assertReached(vararg expected: String) = assertEquals(emptyList<String>(), expected.toList() - calls.toSet())

  // Nested JS objects arrive in toHashMap() as plain maps (as ReadableNativeMap gives them), not JavaOnlyMaps.
  private fun content(vararg extra: Any) = JavaOnlyMap.of(
    "stationTitle", "Channel 1", "uniqueId", "ep-7", "length", 1800000.0, "programTitle", "News",
    "labels", mapOf("ns_st_ci" to "ep-7"), *extra)

  @Test
  fun initSdkStartsTheLibraryWithPublisherAndAppName() {
    // The third argument true turns on implementation validation mode; with false that call is
    // absent, as the second half shows.
    module.initSdk("1234567", "News app", true)
    assertReached("enableImplementationValidationModeNative []",
      "addPublisherConfigurationNative [0]", "setApplicationNameNative [News app]")
    assertTrue(calls.any { it.startsWith("startNative ") })

    // Cleared so the second init's calls are checked on their own.
    NativeCoreAgent.calls.clear()
    module.initSdk("1234567", "News app", false)
    assertFalse(calls.any { it.startsWith("enableImplementationValidationMode") })
  }

  @Test
  fun sessionAndPlayerStatesReachTheStreamInOrder() {
    module.createPlaybackSession()
    module.notifyPlay(); module.notifyPause(); module.notifyBufferStart(); module.notifyBufferStop()
    module.notifySeekStart(); module.startFromPosition(42); module.notifyEnd()
    // Every call carries 0 as its first argument, startFromPosition adds 42 after it, and the
    // order matches the module calls exactly.
    assertEquals(listOf("createPlaybackSessionNative [0]", "notifyPlayNative [0]", "notifyPauseNative [0]",
      "notifyBufferStartNative [0]", "notifyBufferStopNative [0]", "notifySeekStartNative [0]",
      "startFromPositionNative [0, 42]", "notifyEndNative [0]"), calls)
  }

  @Test
  fun contentMetadataCarriesDatesTimeLabelsAndGivenTypes() {
    // Numbers arrive as doubles, as JS numbers do, and reach the library as integers: 112.0
    // becomes 112 and length 1800000.0 becomes 1800000.
    module.setContentMetadata(content("mediaType", 112.0, "distributionModel", 902.0, "mediaFormat", 1002.0,
      "dateOfTvAiring", mapOf("year" to 2024.0, "month" to 3.0, "day" to 1.0),
      "timeOfProduction", mapOf("hour" to 20.0, "minute" to 30.0)))
    assertReached("stationTitleNative [0, Channel 1]", "uniqueIdNative [0, ep-7]",
      "lengthNative [0, 1800000]", "programTitleNative [0, News]", "dateOfTvAiringNative [0, 2024, 3, 1]",
      "timeOfProductionNative [0, 20, 30]", "mediaTypeNative [0, 112]", "distributionModelNative [0, 902]",
      "mediaFormatNative [0, 1002]", "customLabelsNative [0, {ns_st_ci=ep-7}]")
    // Setting metadata ends by handing the built object to the stream, so that call comes last.
    assertEquals("setMetadataNative [0, 0]", calls.last())
  }

  @Test
  fun partialDateAndTimeAreSkippedAndMissingTypesFallBack() {
    // A date without a day and a time without a minute are skipped whole rather than sent in part.
    module.setContentMetadata(content("dateOfTvAiring", mapOf("year" to 2024.0, "month" to 3.0),
      "timeOfProduction", mapOf("hour" to 20.0)))
    assertFalse(calls.any { it.startsWith("dateOfTvAiring") || it.startsWith("timeOfProduction") })
    // With no mediaType or distributionModel given, 100 and 901 are sent; mediaFormat has no
    // fallback and is left out.
    assertReached("mediaTypeNative [0, 100]", "distributionModelNative [0, 901]")
    assertFalse(calls.any { it.startsWith("mediaFormat") })
  }

  @Test
  fun adMetadataFallsBackTo231AndZeroLengthAndCarriesItsContent() {
    // No mediaType or length is given, so the ad gets 231 and 0; its related content is built as
    // ContentMetadata, seen under that class prefix.
    module.setAdvertisingMetadata(JavaOnlyMap.of("uniqueId", "ad-1",
      "relatedContentMetadata", mapOf("programTitle" to "News", "labels" to emptyMap<String, String>())))
    // Filtered on the class prefix because content and ad metadata share method names.
    val ad = NativeCoreAgent.calls.filter { it.startsWith("AdvertisementMetadata.") }.map { it.substringAfter('.') }
    assertEquals(emptyList<String>(), listOf("mediaTypeNative [0, 231]", "lengthNative [0, 0]", "uniqueIdNative [0, ad-1]",
      "relatedContentMetadataNative [0, 0]") - ad.toSet())
    assertTrue("ContentMetadata.programTitleNative [0, News]" in NativeCoreAgent.calls)
    assertEquals("setMetadataNative [0, 0]", calls.last())
  }
}
