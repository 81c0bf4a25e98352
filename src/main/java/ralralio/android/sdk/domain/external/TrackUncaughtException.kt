/*
 * Reuses TrackException.Params and Throwable.toParams, differing only in the event name, so
 * crashes and caught errors share one stored format.
 */
package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.util.CoroutineDispatchers

/**
 * Caches an uncaught exception as the event "uncaughtException".
 */
internal class TrackUncaughtException(
    coroutineContext: CoroutineContext,
    cacheTrackRequestWithCustomParams: CacheTrackRequestWithCustomParams
) : CacheInteractor<TrackException.Params>(coroutineContext, cacheTrackRequestWithCustomParams) {

    /**
     * UncaughtExceptionHandler waits up to 2 s on the child jobs of this interactor's scope.
     */
    override fun invoke(invokeParams: TrackException.Params, coroutineDispatchers: CoroutineDispatchers) =
        with(invokeParams) { cache(trackRequest, throwable.toParams("uncaughtException"), isOptOut, coroutineDispatchers) }
}
