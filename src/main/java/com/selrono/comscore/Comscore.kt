/*
 * Exposes comScore analytics to JavaScript as a React Native native module registered under NAME.
 * initSdk registers a publisher client and an application name on the global Analytics
 * configuration, then starts it. The other bridge methods forward playback events and metadata to
 * one StreamingAnalytics instance owned by the module, so every call acts on the same streaming
 * state. Metadata arrives as a ReadableMap and is converted to model classes with transform.
 * buildContentMetadata then maps those fields onto the SDK builders, filling defaults for missing
 * numbers. Debug logging stays off until initSdk stores its flag.
 */
package com.selrono.comscore

import android.util.Log
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.AdvertisementType
import com.comscore.streaming.ContentDistributionModel
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.ContentType
import com.comscore.streaming.StreamingAnalytics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.selrono.transform
import com.selrono.comscore.model.ComscoreAdvertisingMetadata
import com.selrono.comscore.model.ComscoreContentMetadata

class Comscore(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object{
        const val NAME = "Comscore"
        private const val TAG_COMSCORE = "[COMSCORE]"
    }

    /**
     * Created with the module and never replaced, so createPlaybackSession and all notify calls
     * share its state.
     */
    private val streamingAnalytics: StreamingAnalytics = StreamingAnalytics()
    /**
     * False until initSdk runs, so log messages from calls made before initialization are dropped.
     */
    private var debug: Boolean = false

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun initSdk(publisherId: String, appName: String, debug: Boolean) {
        val comScoreConfig = Analytics.getConfiguration()

        val config = PublisherConfiguration.Builder()
            .publisherId(publisherId)
            .build()

        // Validation mode is switched on before the client is added and before Analytics.start
        // runs.
        if (debug) {
            comScoreConfig.enableImplementationValidationMode()
        }
        comScoreConfig.addClient(config)
        comScoreConfig.setApplicationName(appName)

        // Starts analytics with the configuration assembled above, using the React application
        // context.
        Analytics.start(reactContext)

        // Stored only after start, so "init" below is the first message that can be logged.
        this.debug = debug
        log("init");
    }

    @ReactMethod
    fun createPlaybackSession() {
        streamingAnalytics.createPlaybackSession()

        log("createPlaybackSession");
    }

    @ReactMethod
    fun setContentMetadata(metadata: ReadableMap) {

        // Converts the bridge map into the model type; when debug is on, the two log lines show
        // the raw map and the converted object.
        val contentMetadata = metadata.transform(ComscoreContentMetadata::class.java)
        log(metadata.toString());
        log(contentMetadata.toString());
        val newContentMetadata = buildContentMetadata(contentMetadata)

        streamingAnalytics.setMetadata(newContentMetadata)

        log("setContentMetadata");
    }

    @ReactMethod
    fun setAdvertisingMetadata(metadata: ReadableMap) {
        // A null relatedContentMetadata still yields an empty ContentMetadata through
        // buildContentMetadata, and a length of 15 becomes 15L.
        val adsMetadata = metadata.transform(ComscoreAdvertisingMetadata::class.java)

        // Missing values fall back to the default ad media type (231) and a zero length
        val newAdsMetadata = AdvertisementMetadata.Builder()
            .mediaType(adsMetadata.mediaType ?: AdvertisementType.BRANDED_ON_DEMAND_PRE_ROLL)
            .relatedContentMetadata(buildContentMetadata(adsMetadata.relatedContentMetadata))
            .uniqueId(adsMetadata.uniqueId)
            .length(adsMetadata.length?.toLong() ?: 0)
            .build()

        streamingAnalytics.setMetadata(newAdsMetadata)

        log("setAdvertisingMetadata");
    }

    @ReactMethod
    fun notifyBufferStart() {
        streamingAnalytics.notifyBufferStart()

        log("notifyBufferStart");
    }

    @ReactMethod
    fun notifyBufferStop() {
        streamingAnalytics.notifyBufferStop()

        log("notifyBufferStop");
    }

    @ReactMethod
    fun notifyPlay()
    {
        streamingAnalytics.notifyPlay()

        log("notifyPlay");
    }

    @ReactMethod
    fun notifyPause() {
        streamingAnalytics.notifyPause()

        log("notifyPause");
    }

    @ReactMethod
    fun notifyEnd() {
        streamingAnalytics.notifyEnd()

        log("notifyEnd");
    }

    @ReactMethod
    fun notifySeekStart() {
        streamingAnalytics.notifySeekStart()

        log("notifySeekStart");
    }

    @ReactMethod
    fun startFromPosition(position: Int) {
        // The JavaScript number arrives as an Int and is widened to Long for the SDK, so 5000
        // becomes 5000L.
        streamingAnalytics.startFromPosition(position.toLong());

        log("startFromPosition");
    }

    /**
     * Copies each model field onto a ContentMetadata.Builder while collecting a text dump for the
     * debug log. A null input returns a builder with nothing set and logs only the opening
     * message. String fields are passed through as they are, while dates, times, format and
     * enum-like numbers are guarded or given defaults.
     */
    private fun buildContentMetadata(contentMetadata: ComscoreContentMetadata?): ContentMetadata {
        log("init contentMetadata")
        val metaDataToLog: StringBuilder = StringBuilder()

        val metaDataBuilder = ContentMetadata.Builder()

        if (contentMetadata == null) {
            return metaDataBuilder.build()
        }

        metaDataBuilder.stationTitle(contentMetadata.stationTitle)
        metaDataToLog.append("stationTitle : ${contentMetadata.stationTitle} \n")

        metaDataBuilder.stationCode(contentMetadata.stationCode)
        metaDataToLog.append("stationCode : ${contentMetadata.stationCode} \n")

        metaDataBuilder.uniqueId(contentMetadata.uniqueId)
        metaDataToLog.append("uniqueId : ${contentMetadata.uniqueId} \n")

        // A length of 120 becomes 120L, and null becomes 0.
        metaDataBuilder.length(contentMetadata.length?.toLong() ?: 0)
        metaDataToLog.append("length : ${contentMetadata.length} \n")

        val dateOfTvAiring = contentMetadata.dateOfTvAiring
        // The air date is set only when year, month and day are all present; a partial date is
        // skipped but still written to the log text.
        if (dateOfTvAiring != null &&
            dateOfTvAiring.year != null &&
            dateOfTvAiring.month != null &&
            dateOfTvAiring.day != null) {
            metaDataBuilder.dateOfTvAiring(
                dateOfTvAiring.year,
                dateOfTvAiring.month,
                dateOfTvAiring.day)
        }
        metaDataToLog.append("dateOfTvAiring : ${contentMetadata.dateOfTvAiring} \n")


        // Production time needs both hour and minute; the log line is written whenever the object
        // exists, even if no time was set.
        val timeOfProduction = contentMetadata.timeOfProduction
        if (timeOfProduction != null) {
            if (timeOfProduction.hour != null && timeOfProduction.minute != null) {
                metaDataBuilder.timeOfProduction(
                    timeOfProduction.hour,
                    timeOfProduction.minute)
            }
            metaDataToLog.append("timeOfProduction : ${timeOfProduction} \n")
        }

        metaDataBuilder.episodeId(contentMetadata.episodeId)
        metaDataToLog.append("episodeId : ${contentMetadata.episodeId} \n")

        metaDataBuilder.episodeTitle(contentMetadata.episodeTitle)
        metaDataToLog.append("episodeTitle : ${contentMetadata.episodeTitle} \n")

        metaDataBuilder.episodeNumber(contentMetadata.episodeNumber)
        metaDataToLog.append("episodeNumber : ${contentMetadata.episodeNumber} \n")

        metaDataBuilder.episodeSeasonNumber(contentMetadata.episodeSeasonNumber)
        metaDataToLog.append("episodeSeasonNumber : ${contentMetadata.episodeSeasonNumber} \n")

        // Missing distribution model falls back to 901
        metaDataBuilder.distributionModel(contentMetadata.distributionModel ?: ContentDistributionModel.TV_AND_ONLINE)
        // The log shows the incoming value, so a missing model prints null even though the
        // fallback was applied; mediaType below behaves the same way.
        metaDataToLog.append("distributionModel : ${contentMetadata.distributionModel} \n")

        metaDataBuilder.publisherName(contentMetadata.publisherName)
        metaDataToLog.append("publisherName : ${contentMetadata.publisherName} \n")

        metaDataBuilder.programId(contentMetadata.programId)
        metaDataToLog.append("programId : ${contentMetadata.programId} \n")

        metaDataBuilder.programTitle(contentMetadata.programTitle)
        metaDataToLog.append("programTitle : ${contentMetadata.programTitle} \n")

        // Missing media type falls back to 100
        metaDataBuilder.mediaType(contentMetadata.mediaType ?: ContentType.OTHER)
        metaDataToLog.append("mediaType : ${contentMetadata.mediaType} \n")

        // Media format is passed and logged only when present, whereas most other nullable fields
        // go to the builder even when null.
        val mediaFormat = contentMetadata.mediaFormat
        if (mediaFormat != null) {
            metaDataBuilder.mediaFormat(contentMetadata.mediaFormat)
            metaDataToLog.append("mediaFormat : ${contentMetadata.mediaFormat} \n")
        }

        metaDataBuilder.dictionaryClassificationC3(contentMetadata.dictionaryClassificationC3)
        metaDataToLog.append("dictionaryClassificationC3 : ${contentMetadata.dictionaryClassificationC3} \n")

        metaDataBuilder.dictionaryClassificationC4(contentMetadata.dictionaryClassificationC4)
        metaDataToLog.append("dictionaryClassificationC4 : ${contentMetadata.dictionaryClassificationC4} \n")

        metaDataBuilder.dictionaryClassificationC6(contentMetadata.dictionaryClassificationC6)
        metaDataToLog.append("dictionaryClassificationC6 : ${contentMetadata.dictionaryClassificationC6} \n")

        metaDataBuilder.customLabels(contentMetadata.labels)
        metaDataToLog.append("customLabels : ${contentMetadata.labels} \n")

        log("build contentMetadata -> $metaDataToLog")

        return metaDataBuilder.build()
    }

    /**
     * Writes to Logcat under TAG_COMSCORE only while debug is true; callers still build their
     * message strings either way.
     */
    private fun log(text: String) {
        if (debug) {
            Log.d(TAG_COMSCORE, text)
        }
    }
}
