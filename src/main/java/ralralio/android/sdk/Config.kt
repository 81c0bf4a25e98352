package ralralio.android.sdk

import androidx.work.Constraints
import okhttp3.OkHttpClient

/**
 * Configuration of the tracking SDK.
 */
interface Config {

    /**
     * Endpoint to send tracking requests.
     */
    var trackEndpoint: String?

    /**
     * Endpoint to send batched tracking requests.
     */
    var trackEndpointBatch: String?

    /**
     * Tracking ids for your app(s).
     */
    var trackIds: List<String>?

    /**
     * Authorization token to send tracking requests
     */
    var trackAuthorizationToken: String?

    /**
     * Enables the 'Activity' auto tracking
     */
    val activityAutoTracking: Boolean

    /**
     * auto tracking config
     */
    val autoTracking: Boolean

    /**
     * auto tracking config
     */
    val fragmentsAutoTracking: Boolean

    /**
     * Choose your desired log level.
     */
    val logLevel: Logger.Level

    /**
     * Choose your desired crash tracking level.
     */
    val exceptionLogLevel: ExceptionType

    /**
     * Set interval time between each request.
     */
    var requestsInterval: Long

    /**
     * set true to enable batch support
     */
    var batchSupport: Boolean

    /**
     * set true to enable geo localization
     */
    var geoLocalization: Boolean

    /**
     * set geo localization endpoint
     */
    var geoLocalizationEndpoint: String?

    /**
     * set request per batch
     */
    var requestPerBatch: Int

    /**
     * set custom okhttp client
     */
    val okHttpClient: OkHttpClient

    /**
     * set or retrieve everId value
     */
    var everId: String?

    /**
     * set sid expiration time
     */
    var sidExpirationTime: Long

    /**
     * set true to enable user matching
     */
    var userMatchingEnabled: Boolean

    /**
     * set version in url in each request
     */
    var versionInEachRequest: Boolean

    /**
     * should migrate
     */
    val shouldMigrate: Boolean

    /**
     * work manager constraints
     */
    val workManagerConstraints: Constraints

    /**
     * set app name
     */
    var appName: String?

    /**
     * set app version
     */
    var appVersion: String?

    /**
     * copy of current instance
     */
    fun copy(): Config?

    /**
     * convert to json string
     */
    fun toJson(): String
}
