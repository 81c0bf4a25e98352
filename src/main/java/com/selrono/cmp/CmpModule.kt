/*
 * Keeps consent data from JavaScript in the app's default shared preferences and hands it back.
 * save and saveDecoded store through the single write helper, and getAll and get read keys back.
 * getDecoded returns the stored decoded string or, when there is none, a JSON result that
 * buildDecoded rebuilds from three string sets.
 */
package com.selrono.cmp

import androidx.preference.PreferenceManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.gson.Gson
import com.selrono.comscore.model.ConsentWebModel
import com.selrono.comscore.model.OptinWebModel
import com.selrono.comscore.model.ResultWebModel

class CmpModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private val sharedPref = PreferenceManager.getDefaultSharedPreferences(reactContext)

  companion object {
    private const val NAME = "Cmp"
    private const val OIL = "OIL"
    private const val IAB = "IAB"
    private const val DECODED_KEY = "decoded_json"
    private const val PURPOSE_KEY = "purpose_key"
    private const val VENDOR_KEY = "vendor_key"
    private const val SPECIAL_FEATURE_KEY = "special_features_key"
  }

  @ReactMethod
  fun save(data: String) {
    // Expects a JSON object. Entries with a null key or value are dropped, and only keys starting
    // with OIL or IAB are kept, so {"IAB_a": 1, "other": 2} stores just IAB_a.
    val obj = Gson().fromJson(data, Map::class.java)
    val nonNullsKey = obj.filterKeys { it != null }
    val nonNullsKeyValue = nonNullsKey.filterValues { it != null }
    val oilOrIab = nonNullsKeyValue.filterKeys {
      it.toString().startsWith(OIL) or it.toString().startsWith(IAB)
    }

    // Each write applies its own editor, so if a later value has an unsupported type and throws,
    // the entries already written stay saved.
    oilOrIab.forEach { (key, value) ->
      if (value != null) {
        write(key.toString(), value)
      }
    }
  }

  @ReactMethod
  fun saveDecoded(data: String) {
    write(DECODED_KEY, data)
  }

  @ReactMethod
  fun getAll(promise: Promise) {
    // Filters the whole store, so OIL or IAB keys written by any other code are returned too.
    val data = Gson().toJson(sharedPref.all.filter {
      it.key.startsWith(OIL) || it.key.startsWith(IAB)
    })
    promise.resolve(data)
  }

  @ReactMethod
  fun get(key: String, promise: Promise) {
    val value = sharedPref.all[key]?.toString()
    if (value != null) {
      promise.resolve(value)
    } else {
      promise.reject("404", "value requested doesn't exist")
    }
  }

  @ReactMethod
  fun getDecoded(promise: Promise) {
    val value = sharedPref.getString(DECODED_KEY, "")

    // A missing or blank decoded string falls back to buildDecoded, so the promise is always
    // resolved.
    if (value != null) {
      if (value.isBlank()) {
        promise.resolve(buildDecoded())
      } else {
        promise.resolve(value)
      }
    } else {
      promise.resolve(buildDecoded())
    }
  }

  private fun buildDecoded(): String {
    // A missing set yields an empty list, so with nothing stored the result holds three empty
    // maps.
    val purposes = sharedPref.getStringSet(PURPOSE_KEY, emptySet())?.toList() ?: emptyList()
    val vendors = sharedPref.getStringSet(VENDOR_KEY, emptySet())?.toList() ?: emptyList()
    val features = sharedPref.getStringSet(SPECIAL_FEATURE_KEY, emptySet())?.toList() ?: emptyList()

    val purposesAllowed = mutableMapOf<String, ConsentWebModel>()
    val vendorsAllowed = mutableMapOf<String, ConsentWebModel>()
    val featureActive = mutableMapOf<String, OptinWebModel>()

    // Every stored id is marked granted: purposes {"1","3"} give two entries keyed "1" and "3",
    // each ConsentWebModel(true, true).
    purposes.forEach {
      purposesAllowed[it] = ConsentWebModel(true, true)
    }

    vendors.forEach {
      vendorsAllowed[it] = ConsentWebModel(true, true)
    }

    features.forEach {
      featureActive[it] = OptinWebModel(true)
    }

    val model = ResultWebModel(purposesAllowed, vendorsAllowed, featureActive)
    return Gson().toJson(model)
  }

  private fun write(key: String, value: Any) {
    val editor = sharedPref.edit()

    // Any other runtime type throws IllegalArgumentException, including a Boolean, a list or a
    // nested object as Gson produces them.
    when (value) {
      is String -> editor.putString(key, value)
      is Set<*> -> editor.putStringSet(key, value as Set<String>)
      is Int -> editor.putInt(key, value)
      // Gson parses JSON numbers as Double; they are stored as ints
      is Double -> editor.putInt(key, value.toInt())
      is Float -> editor.putFloat(key, value)
      else -> throw IllegalArgumentException("Error while writing $value: Type not supported")
    }

    editor.apply()
  }

  override fun getName() = NAME
}
