/*
 * Bridges JavaScript analytics calls from React Native to a RalraLio SDK instance. initSdk must
 * run first: it reads the config map, builds an OkHttp client with the timeout and caller headers,
 * builds the SDK configuration and initialises the instance. Until then, every track and flush
 * call does nothing because ralraLioInstance is null. Each track method turns its ReadableMap into
 * a model object, converts string-keyed maps to integer keys with transformToMap, builds the
 * matching SDK event and hands it over. The debug flag stored at init controls HTTP body logging,
 * the SDK log level, crash tracking and this module's own Log.d output.
 */
package com.selrono.ralralio

import android.content.Context
import android.media.AudioManager
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.selrono.transform
import com.selrono.ralralio.model.ClickEvent
import com.selrono.ralralio.model.PageEvent
import com.selrono.ralralio.model.PlayerMediaEvent
import com.selrono.ralralio.model.UserData
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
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

class RalraLioTracker(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Stays null until initSdk; the ?. calls below skip all SDK work until then.
     */
    private var ralraLioInstance: RalraLio? = null
    /**
     * Set by initSdk and read by log() on every call, so nothing is logged before init.
     */
    private var debug: Boolean = false
    private val TAG = "[RAI-ANALYTICS]"

    @ReactMethod
    fun initSdk(config: ReadableMap, debug: Boolean) {
        this.debug = debug
        // A missing string key falls back to "", and that empty value goes unchanged into the
        // headers and the configuration. The timeout and batchSupportEnabled values below have no
        // such fallback.
        val appName = config.getString("appName") ?: ""
        val versionName = config.getString("versionName") ?: ""
        val geodataEndpoint = config.getString("geodataEndpoint") ?: ""
        val trackDomain = config.getString("trackDomain") ?: ""
        val trackDomainBatch = config.getString("trackDomainBatch") ?: ""
        val trackId = config.getString("trackId") ?: ""
        val authToken = config.getString("authToken") ?: ""
        val timeout = config.getInt("timeout")
        val batchSupportEnabled = config.getBoolean("batchSupportEnabled")

        // One timeout in seconds covers the whole call as well as each read and connect. For
        // example, with timeout 10 a call is cut off after 10 s in total, even when each read
        // finishes sooner.
        val okHttpClient = OkHttpClient.Builder()
            .callTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .connectTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    // BODY logs full requests and responses, and it is chosen only in debug.
                    level = if (debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                }
            )
            .addInterceptor { chain ->
                // Identify the calling app on every request
                val newRequest = chain.request().newBuilder()
                    .addHeader("x-caller", appName)
                    .addHeader("x-caller-version", versionName)
                    .build()
                return@addInterceptor chain.proceed(newRequest)
            }
            .build()

        // A single track id is wrapped in a one-element list. Auto tracking is disabled, so events
        // reach the SDK only through the track methods here.
        val ralraLioConfiguration = RalraLioConfiguration.Builder(listOf(trackId))
            .disableAutoTracking()
            .enableMigration()
            .setBatchSupport(batchSupportEnabled)
            .setOkHttpClient(okHttpClient)
            .setLogLevel(if (debug) Logger.Level.BASIC else Logger.Level.NONE)
            .enableCrashTracking(if (debug) ExceptionType.ALL else ExceptionType.NONE)
            .setGeoLocalization(true, geodataEndpoint)
            .setTrackInformation(trackDomain, trackDomainBatch, authToken)
            .setAppInformation(appName, versionName)
            .build()

        // The instance is stored before init so that flush and the track methods reuse it.
        this.ralraLioInstance = RalraLio.getInstance()
        this.ralraLioInstance?.init(reactContext, ralraLioConfiguration)
        // Every config value is logged except authToken, which is masked.
        log(
            "init - appName: $appName" +
                "\nversionName: $versionName" +
                "\ngeodataEndpoint: $geodataEndpoint" +
                "\ntrackDomain: $trackDomain" +
                "\ntrackDomainBatch: $trackDomainBatch" +
                "\ntrackId: $trackId" +
                "\nauthToken: ***" +
                "\ntimeout: $timeout" +
                "\nbatchSupportEnabled: $batchSupportEnabled"
        )
    }

    @ReactMethod
    fun flush() {
        // Asks the SDK to send queued requests at once and clean up.
        this.ralraLioInstance?.sendRequestsNowAndClean()
    }

    @ReactMethod
    fun trackPage(model: ReadableMap) {
        // The model is logged both before and after tracking, so debug output shows it twice.
        val pageData = model.transform(PageEvent::class.java)
        log(pageData.toString())

        val pageParameters = PageParameters().also {
            // Null categories or params become empty maps. Keys must parse as integers: {"3": 5}
            // becomes {3: "5"}, while a non-numeric key throws before any event is sent.
            it.pageCategory = pageData.categories?.transformToMap() ?: emptyMap()
            it.parameters = pageData.params?.transformToMap() ?: emptyMap()

            // search is assigned only when present; otherwise the PageParameters default is kept.
            pageData.search?.let { search -> it.search = search }
        }

        val pageViewEvent = PageViewEvent(pageData.name).also {
            it.pageParameters = pageParameters
            // Stays null when no user data was sent.
            it.userCategories = pageData.userCategories?.buildUserData()
            // Each page view gets a fresh, empty SessionParameters.
            it.sessionParameters = SessionParameters()
        }

        ralraLioInstance?.trackPage(pageViewEvent)
        log("track page $pageData")
    }

    @ReactMethod
    fun trackMedia(model: ReadableMap) {
        val mediaData = model.transform(PlayerMediaEvent::class.java)
        // Reads the music stream volume in device units; a null AudioManager counts as volume 0.
        val audioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val volume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0

        val pageName = mediaData.pageName
        val mediaParameters = MediaParameters(
            mediaData.mediaName,
            mediaData.action,
            mediaData.position,
            mediaData.duration
        ).also {
            // Mute is derived from the volume: volume 0 gives soundIsMuted true, and any non-zero
            // volume gives false.
            it.soundIsMuted = (volume == 0)
            it.soundVolume = volume
            // Unlike in trackPage, categories are not null-checked here before conversion.
            it.customCategories = mediaData.categories.transformToMap()
        }

        val mediaEvent = MediaEvent(pageName, mediaParameters)

        ralraLioInstance?.trackMedia(mediaEvent)
        log("track media $mediaData")
    }

    @ReactMethod
    fun trackClick(model: ReadableMap) {
        val clickEvent = model.transform(ClickEvent::class.java)
        val actionEvent = ActionEvent(clickEvent.name)
        // Same key rule as in trackPage: each param key must be a numeric string.
        val eventParameters = EventParameters(clickEvent.params.transformToMap())
        actionEvent.eventParameters = eventParameters

        ralraLioInstance?.trackAction(actionEvent)
        log("track click $clickEvent")
    }

    @ReactMethod
    fun getGeoLocalizationData(promise: Promise) {
        val sharedPreferences = reactContext.getSharedPreferences(
            "ralralio_sharedPref",
            Context.MODE_PRIVATE
        )
        // Resolves with the stored string, or "" when that key is absent. This method never
        // rejects.
        promise.resolve(sharedPreferences.getString("geo_localization_data", ""))
    }

    /**
     * Maps the user data sent with trackPage onto the SDK's UserCategories.
     */
    fun UserData.buildUserData(): UserCategories {
        val userCategories = UserCategories()
        userCategories.customerId = this.ua

        // The birthday is copied only when one is present.
        if (this.birthday != null) {
            userCategories.birthday = UserCategories.Birthday(
                this.birthday.day,
                this.birthday.month,
                this.birthday.year
            )
        }

        // Matching ignores case, using the default locale. Anything other than male or female,
        // such as "M", maps to UNKNOWN.
        userCategories.gender = when (this.gender.lowercase(Locale.getDefault())) {
            "male" -> UserCategories.Gender.MALE
            "female" -> UserCategories.Gender.FEMALE
            "unknown" -> UserCategories.Gender.UNKNOWN
            else -> UserCategories.Gender.UNKNOWN
        }

        // Always sets exactly one custom category: key 1 holding personalizzazione as a string.
        userCategories.customCategories = mapOf(1 to this.personalizzazione.toString())
        return userCategories
    }

    /**
     * React Native exposes the module to JavaScript under this name.
     */
    override fun getName(): String = NAME

    private fun log(message: String) {
        if (debug) Log.d(TAG, message)
    }

    // Keys are numeric strings; values are stringified
    private fun <T> Map<String, T>.transformToMap(): Map<Int, String> =
        mapKeys { Integer.parseInt(it.key) }.mapValues { it.value.toString() }

    companion object {
        private const val NAME = "RalraLioApi"
    }
}
