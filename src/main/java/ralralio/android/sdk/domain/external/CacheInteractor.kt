package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.domain.ExternalInteractor
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.util.CoroutineDispatchers
import ralralio.android.sdk.util.coroutineExceptionHandler

/**
 * The TrackCustomEvent pattern shared by the track interactors: nothing when opted out, else the
 * request and its parameters are cached in the interactor's own scope on the IO dispatcher and the
 * outcome is logged.
 */
internal abstract class CacheInteractor<T>(
    coroutineContext: CoroutineContext,
    private val cacheTrackRequestWithCustomParams: CacheTrackRequestWithCustomParams
) : ExternalInteractor<T> {
    private val _job = Job()
    override val scope = CoroutineScope(_job + coroutineContext)

    protected fun cache(
        trackRequest: TrackRequest,
        trackingParams: Map<String, String>,
        isOptOut: Boolean,
        coroutineDispatchers: CoroutineDispatchers
    ) {
        if (isOptOut) return
        val logger = AppModule.logger
        scope.launch(coroutineDispatchers.ioDispatcher + coroutineExceptionHandler(logger)) {
            cacheTrackRequestWithCustomParams(CacheTrackRequestWithCustomParams.Params(trackRequest, trackingParams))
                .onSuccess { logger.debug("Cached request: $it") }
                .onFailure { logger.error("Error while caching request: $it") }
        }
    }
}
