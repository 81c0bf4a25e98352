/*
 * Checks how the Cmp module stores consent data in the default shared preferences, reaching it the
 * way JS does, through the catalyst instance. save takes a JSON object and writes only keys with a
 * recognised prefix, such as IABTCF_, IAB_ and OIL_ in these tests. get, getAll and getDecoded
 * answer through a RecordingPromise, whose resolved value or reject code each test reads back.
 */
package com.selrono.cmp

import androidx.preference.PreferenceManager
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.ReactHost
import testsupport.RecordingPromise

@RunWith(RobolectricTestRunner::class)
class CmpModuleTest {
  private val context = ReactHost.context()
  /** As JS reaches it: the module SelroNoPackage registers in the app's React host, by its name. */
  private val module = context.catalystInstance.getNativeModule("Cmp") as CmpModule
  private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

  /**
   * Runs one module call against a fresh promise and returns the promise, so its outcome can be
   * read at once.
   */
  private fun call(block: (RecordingPromise) -> Unit) = RecordingPromise().also(block)

  @Test
  fun consentIsSavedReadBackAndDecoded() {
    module.save("""{"IABTCF_TCString":"CPabc","OIL_version":2,"other":"x","IABTCF_gdprApplies":null}""")

    val all = JsonParser.parseString(call { module.getAll(it) }.resolved as String).asJsonObject
    // other has no prefix and the JSON null for IABTCF_gdprApplies is not stored, leaving two
    // keys; the number 2 reads back as the string "2".
    assertEquals(setOf("IABTCF_TCString", "OIL_version"), all.keySet())
    assertEquals("CPabc", call { module.get("IABTCF_TCString", it) }.resolved)
    assertEquals("2", call { module.get("OIL_version", it) }.resolved)

    // The decoded JSON is kept apart from the prefixed consent keys.
    module.saveDecoded("""{"purposes":{}}""")
    assertEquals("""{"purposes":{}}""", call { module.getDecoded(it) }.resolved)
    assertFalse(all.has("decoded_json"))
  }

  @Test
  fun keysWithoutPrefixAreDroppedAndMissingKeysReject404() {
    module.save("""{"gdpr":"1","xIAB":"2"}""")
    assertTrue(prefs.all.isEmpty())
    val missing = call { module.get("gdpr", it) }
    // A missing key rejects with code "404" rather than resolving null.
    assertEquals("404", missing.rejectCode)
  }

  @Test
  fun unsupportedValueThrowsAfterEarlierKeysAreSaved() {
    // A boolean value is not supported and save throws, but keys written before the failing one
    // stay saved.
    assertThrows(IllegalArgumentException::class.java) {
      module.save("""{"IAB_first":"kept","IAB_flag":true}""")
    }
    assertEquals("kept", prefs.getString("IAB_first", null))
  }

  @Test
  fun decodedIsRebuiltFromStoredSetsWhenBlank() {
    // With no decoded JSON saved, getDecoded builds one from these stored sets: each purpose id
    // gets consent and legint true, each special feature optin true, and vendor stays empty.
    prefs.edit().putStringSet("purpose_key", setOf("1")).putStringSet("special_features_key", setOf("2")).commit()
    val decoded = JsonParser.parseString(call { module.getDecoded(it) }.resolved as String).asJsonObject
    assertEquals("""{"consent":true,"legint":true}""", decoded.getAsJsonObject("purpose").get("1").toString())
    assertEquals(0, decoded.getAsJsonObject("vendor").size())
    assertEquals("""{"optin":true}""", decoded.getAsJsonObject("specialFeature").get("2").toString())
  }
}
