/*
 * Exposes a React Native native module named Mapp that forwards tracking calls from JavaScript to
 * the RalraLio SDK. initSdk builds an SDK configuration from a ReadableMap, with auto-tracking off
 * and migration on, and sets the debug flag that switches both logging and crash tracking. It must
 * run first, because every other method reaches the SDK only through the nullable
 * caldalinInstance. Each track method turns its ReadableMap into a model with transform, builds an
 * SDK event from it, and hands the event to the SDK. Category and parameter maps on the way use
 * transformToMap to get integer keys.
 */
package com.selrono.mapp

import android.content.Context
import android.media.AudioManager
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.selrono.mapp.model.PageEvent
import com.selrono.mapp.model.PlayerMediaEvent
import com.selrono.mapp.model.UserData
import com.selrono.ralralio.model.ClickEvent
import com.selrono.transform
import ralralio.android.sdk.ExceptionType
import ralralio.android.sdk.Logger
import ralralio.android.sdk.RalraLio
import ralralio.android.sdk.RalraLioConfiguration
import ralralio.android.sdk.events.ActionEvent
import ralralio.android.sdk.events.MediaEvent
import ralralio.android.sdk.events.PageViewEvent
import ralralio.android.sdk.events.eventParams.EventParameters
import ralralio.android.sdk.events.eventParams.MediaParameters
import ralralio.android.sdk.events.eventParams.PageParameters
import ralralio.android.sdk.events.eventParams.SessionParameters
import ralralio.android.sdk.events.eventParams.UserCategories
import java.util.Locale

class Mapp(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * Tag for every log line written through log.
   */
  private val TAG = "[MAPP]"
  /**
   * Set by initSdk; while false, log writes nothing.
   */
  private var debug = false
  /**
   * Stays null until initSdk runs, so track calls made before that build their events but send
   * nothing.
   */
  private var caldalinInstance: RalraLio? = null

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun initSdk(
    config: ReadableMap, debug: Boolean
  ) {
    // A missing trackDomain becomes an empty string, while trackId is passed on as read.
    val trackDomain = config.getString("trackDomain") ?: ""
    val trackId = config.getString("trackId")
    val batchSupportEnabled = config.getBoolean("batchSupportEnabled")

    this.debug = debug
    // Debug mode turns on basic SDK logging and crash tracking of all exception types; otherwise
    // both are off.
    val logLevel = if (debug) Logger.Level.BASIC else Logger.Level.NONE
    val crashtrace = if (debug) ExceptionType.ALL else ExceptionType.NONE

    val caldalinConfig = RalraLioConfiguration.Builder(
      listOf(
        trackId.toString()
      ), trackDomain
    )
      .disableAutoTracking().enableMigration()
      // activate or deactivate batch support
      .setBatchSupport(batchSupportEnabled)
      .setLogLevel(logLevel).enableCrashTracking(crashtrace).build()

    // Each call to initSdk replaces the stored instance and initialises it again with the new
    // configuration.
    caldalinInstance = RalraLio.getInstance()
    caldalinInstance?.init(reactContext, caldalinConfig)

    log("init - trackDomain: $trackDomain \ntrackId: $trackId ")
  }

  @ReactMethod
  fun flush() {
    caldalinInstance?.sendRequestsNowAndClean()
  }

  @ReactMethod
  fun trackPage(model: ReadableMap) {
    val event = model.transform(PageEvent::class.java)
    log(event.toString())
    val pageParams = PageParameters().also {
      // Missing categories or params become empty maps, so transformToMap always gets a map.
      it.pageCategory = (event.categories ?: mapOf()).transformToMap()
      it.parameters = (event.params ?: mapOf()).transformToMap()
      val search = event.search
      // A null search leaves the PageParameters default in place.
      if (search != null) {
        it.search = search
      }
    }

    val pageEvent = PageViewEvent(event.name).also {
      it.pageParameters = pageParams
      it.userCategories = event.userCategories?.buildUserData()
      it.sessionParameters = SessionParameters()
    }

    caldalinInstance?.trackPage(pageEvent)
    log("track page $event")
  }

  @ReactMethod
  fun trackMedia(model: ReadableMap) {
    val event = model.transform(PlayerMediaEvent::class.java)

    // If there is no AudioManager, the volume falls back to 0, and the event then reports the
    // sound as muted.
    val audioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    val volume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
    val mediaEvent = MediaEvent(
      pageName = event.pageName, mediaParameters = MediaParameters(
        mediaName = event.mediaName,
        action = event.action,
        position = event.position,
        duration = event.duration
      ).apply {
        // Only a music-stream volume of exactly 0 counts as muted.
        this.soundIsMuted = volume == 0
        this.soundVolume = volume
        this.customCategories = event.categories.transformToMap()
      })

    caldalinInstance?.trackMedia(mediaEvent)
    log("track media $event")
  }

  @ReactMethod
  fun trackCustomEvent(eventName: String, trackingParams: ReadableMap) {
    val map = trackingParams.toHashMap()
    // Every value is flattened with toString, so numbers and nested maps arrive as their text
    // form.
    val mappedValues = map.mapValues { it.value.toString() }
    caldalinInstance?.trackCustomEvent(eventName, mappedValues)
  }

  @ReactMethod
  fun trackClick(model: ReadableMap) {
    val event = model.transform(ClickEvent::class.java)

    val clickEvent = ActionEvent(event.name).also {
      it.eventParameters = EventParameters(event.params.transformToMap())
    }

    caldalinInstance?.trackAction(clickEvent)
    log("track click $event")
  }

  /**
   * Builds the SDK user record. A birthday is set only when one is present, and gender matching
   * ignores case, so "Male" maps to MALE and anything other than male or female maps to UNKNOWN.
   */
  fun UserData.buildUserData(): UserCategories {
    val user = UserCategories()
    user.customerId = ua
    this.birthday?.let { bday ->
      user.birthday = UserCategories.Birthday(
        bday.day, bday.month, bday.year
      )
    }
    user.gender = when (this.gender.lowercase(Locale.getDefault())) {
      "male" -> UserCategories.Gender.MALE
      "female" -> UserCategories.Gender.FEMALE
      else -> UserCategories.Gender.UNKNOWN
    }
    // The personalizzazione value is always sent as custom category 1.
    user.customCategories = mapOf(
      1 to personalizzazione.toString()
    )
    return user
  }

  /**
   * Converts string keys to ints and values to strings, for example {"3": 5} becomes {3: "5"}. A
   * key that is not an integer makes toInt throw NumberFormatException. Keys such as "1" and "01"
   * collapse to 1, and the later entry wins.
   */
  private fun Map<String, Any>.transformToMap() =
    this.mapKeys { it.key.toInt() }.mapValues { it.value.toString() }

  private fun log(s: String) {
    // Messages are written only when debug mode is on.
    if (debug) Log.d(TAG, s)
  }

  companion object {
    private const val NAME = "Mapp"
  }
}
