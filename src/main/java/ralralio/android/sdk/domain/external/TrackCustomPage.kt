/*
 * Passes a page request straight to CacheInteractor's cache step. Unlike the form and media
 * trackers, it adds no key of its own.
 */
package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import ralralio.android.sdk.core.Sessions
import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.util.CoroutineDispatchers

/**
 * Caches a page request with its parameters.
 */
internal class TrackCustomPage(
    coroutineContext: CoroutineContext,
    sessions: Sessions,
    cacheTrackRequestWithCustomParams: CacheTrackRequestWithCustomParams
) : CacheInteractor<TrackCustomPage.Params>(coroutineContext, cacheTrackRequestWithCustomParams) {

    data class Params(val trackRequest: TrackRequest, val trackingParams: Map<String, String>, val isOptOut: Boolean)

    /**
     * The stored parameters are exactly trackingParams, so the caller must already have merged
     * categories and page parameters into it.
     */
    override fun invoke(invokeParams: Params, coroutineDispatchers: CoroutineDispatchers) =
        cache(invokeParams.trackRequest, invokeParams.trackingParams, invokeParams.isOptOut, coroutineDispatchers)
}
