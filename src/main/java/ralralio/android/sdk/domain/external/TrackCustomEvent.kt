/*
 * Caches a custom tracking event in the background unless the user has opted out. invoke copies
 * the caller's tracking params and stores the custom params string under the event request type
 * key. It then passes the merged map, with the track request, to
 * CacheTrackRequestWithCustomParams. The work runs in scope, a Job-backed scope over the injected
 * context, on the IO dispatcher. Its success or failure is only logged.
 */
package ralralio.android.sdk.domain.external

import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ralralio.android.sdk.Logger
import ralralio.android.sdk.api.RequestType
import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.domain.ExternalInteractor
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.util.CoroutineDispatchers
import ralralio.android.sdk.util.coroutineExceptionHandler

internal class TrackCustomEvent(
    coroutineContext: CoroutineContext,
    private val cacheTrackRequestWithCustomParams: CacheTrackRequestWithCustomParams
) : ExternalInteractor<TrackCustomEvent.Params> {
    private val _job = Job()
    override val scope = CoroutineScope(_job + coroutineContext)
    /**
     * Looked up from AppModule on first access rather than at construction.
     */
    private val logger: Logger by lazy { AppModule.logger }

    data class Params(
        val trackRequest: TrackRequest,
        val trackingParams: Map<String, String>,
        val isOptOut: Boolean,
        val ctParams: String,
        val context: Context? = null
    )

    override fun invoke(
        invokeParams: Params,
        coroutineDispatchers: CoroutineDispatchers
    ) {

        /**
         * Returns before launching, so an opted-out call caches nothing and logs nothing.
         */
        if (invokeParams.isOptOut) {
            // Opt out - stop processing
            return
        }

        scope.launch(coroutineDispatchers.ioDispatcher + coroutineExceptionHandler(logger)) {
            // Add the custom event params to the tracking params under the event request type key
            val trackingParams = invokeParams.trackingParams.toMutableMap()
                .apply {
                    // Overwrites any existing entry under that key; a caller map that already
                    // holds it ends up with ctParams instead.
                    put(RequestType.EVENT.value, invokeParams.ctParams)
                }

            val result = cacheTrackRequestWithCustomParams(
                CacheTrackRequestWithCustomParams.Params(
                    trackRequest = invokeParams.trackRequest,
                    trackingParams = trackingParams
                )
            )

            result.onSuccess { dataTrack ->
                logger.debug("Cached custom event request: $dataTrack")
            }

            // Failures are logged here and not rethrown.
            result.onFailure { throwable ->
                logger.error("Error while caching custom event request: $throwable")
            }
        }
    }
}
