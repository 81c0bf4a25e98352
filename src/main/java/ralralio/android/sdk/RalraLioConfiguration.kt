/*
 * Holds every SDK setting as a mutable field seeded from DefaultConfiguration; the constructor is
 * private, so the nested Builder is the only way to create one. The builder's setters write
 * straight into a single configuration and return the builder for chaining, and build hands out
 * that same instance. RalraLioImpl.init stores it in AppModule.config and may write everId back
 * into it. toJson serializes it with Gson, and copy clones it.
 */
package ralralio.android.sdk

import androidx.work.Constraints
import com.google.gson.Gson
import okhttp3.OkHttpClient

/**
 * The SDK configuration; values not set through [Builder] come from [DefaultConfiguration].
 */
class RalraLioConfiguration private constructor(override var trackIds: List<String>?) : Config, Cloneable {
    override var trackEndpoint: String? = null
    override var trackEndpointBatch: String? = null
    override var trackAuthorizationToken: String? = null
    override var activityAutoTracking = DefaultConfiguration.ACTIVITY_AUTO_TRACK_ENABLED
    override var autoTracking = DefaultConfiguration.AUTO_TRACK_ENABLED
    override var fragmentsAutoTracking = DefaultConfiguration.FRAGMENTS_AUTO_TRACK_ENABLED
    /**
     * init builds the SDK Logger from this level.
     */
    override var logLevel = DefaultConfiguration.LOG_LEVEL_VALUE
    /**
     * Any value but ExceptionType.NONE makes init install the SDK's uncaught-exception handler.
     */
    override var exceptionLogLevel = DefaultConfiguration.CRASH_TRACKING_ENABLED
    override var requestsInterval = DefaultConfiguration.REQUESTS_INTERVAL
    override var batchSupport = DefaultConfiguration.BATCH_SUPPORT_ENABLED
    override var geoLocalization = DefaultConfiguration.GEO_LOCALIZATION_ENABLED
    override var geoLocalizationEndpoint: String? = null
    override var requestPerBatch = DefaultConfiguration.REQUEST_PER_BATCH
    @Transient
    override var okHttpClient: OkHttpClient = DefaultConfiguration.OKHTTP_CLIENT
    /**
     * Null means init takes the stored everId or generates one, then writes it back here.
     */
    override var everId: String? = null
    override var sidExpirationTime = DefaultConfiguration.SID_EXPIRATION_TIME
    override var userMatchingEnabled = DefaultConfiguration.USER_MATCHING_ENABLED
    override var versionInEachRequest = DefaultConfiguration.VERSION_IN_EACH_REQUEST
    override var shouldMigrate = DefaultConfiguration.SHOULD_MIGRATE_ENABLED
    @Transient
    override var workManagerConstraints: Constraints = DefaultConfiguration.WORK_MANAGER_CONSTRAINTS
    override var appName: String? = null
    override var appVersion: String? = null

    /**
     * clone copies field by field, so the copy shares the trackIds list, the OkHttp client and the
     * constraints with this one.
     */
    override fun copy(): Config = clone() as Config

    // The OkHttp client and the WorkManager constraints are transient: Gson leaves them out.
    override fun toJson(): String = Gson().toJson(this)

    /**
     * [trackDomain] is the track endpoint, also settable through [setTrackInformation].
     */
    class Builder(trackIds: List<String>, trackDomain: String? = null) {
        // trackDomain may be null; setTrackInformation can set the endpoint later.
        private val configuration = RalraLioConfiguration(trackIds).apply { trackEndpoint = trackDomain }

        // Clears all three flags together: AppState checks activityAutoTracking, and init checks
        // autoTracking.
        fun disableAutoTracking() = apply {
            configuration.autoTracking = false
            configuration.activityAutoTracking = false
            configuration.fragmentsAutoTracking = false
        }

        fun enableMigration() = apply { configuration.shouldMigrate = true }
        fun setBatchSupport(enabled: Boolean) = apply { configuration.batchSupport = enabled }
        fun setOkHttpClient(okHttpClient: OkHttpClient) = apply { configuration.okHttpClient = okHttpClient }
        fun setLogLevel(level: Logger.Level) = apply { configuration.logLevel = level }
        fun enableCrashTracking(type: ExceptionType) = apply { configuration.exceptionLogLevel = type }

        fun setGeoLocalization(enabled: Boolean, endpoint: String) = apply {
            configuration.geoLocalization = enabled
            configuration.geoLocalizationEndpoint = endpoint
        }

        // Overrides any trackDomain given to the constructor.
        fun setTrackInformation(trackDomain: String, trackDomainBatch: String, authToken: String) = apply {
            configuration.trackEndpoint = trackDomain
            configuration.trackEndpointBatch = trackDomainBatch
            configuration.trackAuthorizationToken = authToken
        }

        fun setAppInformation(appName: String, versionName: String) = apply {
            configuration.appName = appName
            configuration.appVersion = versionName
        }

        // Returns the builder's own instance, so setters called after build still change the
        // returned configuration.
        fun build(): RalraLioConfiguration = configuration
    }
}
