package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import ralralio.android.sdk.core.Sessions
import ralralio.android.sdk.domain.internal.CacheTrackRequest
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.util.CoroutineDispatchers

/**
 * Caches a screen the app tracks by hand (e.g. an Activity's toTrackRequest) with its parameters.
 */
internal class ManualTrack(
    coroutineContext: CoroutineContext,
    sessions: Sessions,
    cacheTrackRequest: CacheTrackRequest,
    cacheTrackRequestWithCustomParams: CacheTrackRequestWithCustomParams
) : CacheInteractor<TrackCustomPage.Params>(coroutineContext, cacheTrackRequestWithCustomParams) {

    override fun invoke(invokeParams: TrackCustomPage.Params, coroutineDispatchers: CoroutineDispatchers) =
        cache(invokeParams.trackRequest, invokeParams.trackingParams, invokeParams.isOptOut, coroutineDispatchers)
}
