/*
 * Bridges JavaScript calls to two AppSdk objects. initSdk builds both: a static one that gets its
 * metadata once at start, and a main one that every later method forwards to. Until initSdk
 * succeeds the main instance is null, so play, pause, end, position and loadMetadata do nothing,
 * with no order checks of their own.
 */
package com.selrono

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.nielsen.app.sdk.AppSdk
import org.json.JSONObject

class Nielsen(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  private val TAG = "[NIELSEN]"
  private var nielsenInstance: AppSdk? = null
  private var nielsenStaticInstance: AppSdk? = null

  @ReactMethod
  fun initSdk(config: ReadableMap, staticConfig: ReadableMap, staticMetadata: ReadableMap) {
    try {
      // Only the first successful call builds the SDKs; later calls ignore their arguments, even
      // with different configs.
      if (nielsenInstance == null) {
        val staticConfigJson = JSONObject(staticConfig.toHashMap())
        nielsenStaticInstance = AppSdk(reactContext, staticConfigJson, null)
        val configJson = JSONObject(config.toHashMap())
        nielsenInstance = AppSdk(reactContext, configJson, null)
        Log.d(TAG, "init sdk - $configJson")

        val staticMetadataJson = JSONObject(staticMetadata.toHashMap())
        nielsenStaticInstance?.loadMetadata(staticMetadataJson)
        Log.d(TAG, "staticLoadMetadata - loadMetadata - $staticMetadataJson")
      }
    } catch (e: Exception) {
      e.printStackTrace()

      // Both are cleared after any failure, even one raised after the static SDK was built, so the
      // module stays uninitialised and a later initSdk can retry.
      nielsenInstance = null
      nielsenStaticInstance = null
    }
  }

  @ReactMethod
  fun play(params: ReadableMap) {
    val json = JSONObject(params.toHashMap())
    nielsenInstance?.play(json)
    Log.d(TAG, "play - $json")
  }

  @ReactMethod
  fun pause() {
    nielsenInstance?.stop()
    Log.d(TAG, "stop")
  }

  @ReactMethod
  fun end() {
    nielsenInstance?.end()
    Log.d(TAG, "end")
  }

  @ReactMethod
  fun position(pos: Double) {
    // Truncates toward zero, so 12.9 becomes 12.
    nielsenInstance?.setPlayheadPosition(pos.toLong())
    Log.d(TAG, "setPlayheadPosition $pos")
  }

  @ReactMethod
  fun loadMetadata(metadata: ReadableMap) {
    val json = JSONObject(metadata.toHashMap())
    nielsenInstance?.loadMetadata(json)
    Log.d(TAG, "dynamicLoadMetadata - loadMetadata - $json")
  }

  override fun getName(): String {
    return NAME
  }

  companion object {
    const val NAME = "Nielsen"
  }
}
