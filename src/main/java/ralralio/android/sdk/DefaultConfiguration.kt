/*
 * Holds the default values for the settings that Config declares: request interval, session
 * expiry, auto-tracking flags, log and crash levels, batching, and a shared OkHttp client.
 * WORK_MANAGER_CONSTRAINTS and OKHTTP_CLIENT are built once, when the object is first accessed, so
 * every reader shares the same instances. The client's logging lambda reaches AppModule.logger
 * only when a message is logged, not while the client is built.
 */
package ralralio.android.sdk

import androidx.work.Constraints
import androidx.work.NetworkType
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import ralralio.android.sdk.module.AppModule

object DefaultConfiguration {

    /**
     * A TimeUnit value, not a count.
     */
    val TIME_UNIT_VALUE = TimeUnit.MINUTES
    const val REQUESTS_INTERVAL: Long = 15
    /**
     * 30 × 60 × 1000 = 1,800,000, which is 30 minutes in milliseconds.
     */
    const val SID_EXPIRATION_TIME: Long = 30 * 60 * 1000 // 30 minutes
    const val AUTO_TRACK_ENABLED = true
    const val FRAGMENTS_AUTO_TRACK_ENABLED = true
    const val ACTIVITY_AUTO_TRACK_ENABLED = true
    val LOG_LEVEL_VALUE = Logger.Level.NONE
    val CRASH_TRACKING_ENABLED = ExceptionType.NONE
    /**
     * Work that carries these constraints waits until some network connection is present, of any
     * type.
     */
    val WORK_MANAGER_CONSTRAINTS: Constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    /**
     * Call, read and connect timeouts are each 60 seconds, and BODY level logs full request and
     * response bodies through the SDK's logger, so only while its log level is not NONE.
     */
    val OKHTTP_CLIENT: OkHttpClient = OkHttpClient.Builder().
        callTimeout(60L, TimeUnit.SECONDS).
        readTimeout(60L, TimeUnit.SECONDS).
        connectTimeout(60L, TimeUnit.SECONDS).
        addInterceptor(
            HttpLoggingInterceptor { message -> AppModule.logger.debug(message) }.also { interceptor ->
                interceptor.level = HttpLoggingInterceptor.Level.BODY
            }
        ).build()
    /**
     * Default batch size of 150 requests.
     */
    const val REQUEST_PER_BATCH = 150
    /**
     * Migration, user matching, batching, geo localization and version-in-request all start off.
     */
    const val SHOULD_MIGRATE_ENABLED = false
    const val USER_MATCHING_ENABLED = false
    const val BATCH_SUPPORT_ENABLED = false
    const val GEO_LOCALIZATION_ENABLED = false
    const val VERSION_IN_EACH_REQUEST = false

    /**
     * These are vars rather than consts, so code in the same module can overwrite them at runtime.
     */
    internal var platform = "Android_RalraLio"
    internal var exactSdkVersion: String? = "5.1.5.2"
}
