/*
 * Adds the media name to the caller's tracking parameters. It then passes the merged map, the
 * request and the opt-out flag to CacheInteractor's shared cache step.
 */
package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import ralralio.android.sdk.api.RequestType
import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.util.CoroutineDispatchers

/**
 * Caches a media request: its parameters plus the media name under "mi".
 */
internal class TrackCustomMedia(
    coroutineContext: CoroutineContext,
    cacheTrackRequestWithCustomParams: CacheTrackRequestWithCustomParams
) : CacheInteractor<TrackCustomMedia.Params>(coroutineContext, cacheTrackRequestWithCustomParams) {

    data class Params(
        val trackRequest: TrackRequest,
        val trackingParams: Map<String, String>,
        val isOptOut: Boolean,
        val mediaName: String
    )

    override fun invoke(invokeParams: Params, coroutineDispatchers: CoroutineDispatchers) = with(invokeParams) {
        /**
         * Map plus pair builds a new map, and the pair wins on a clash: {"a":"1"} with media
         * "Clip" gives {"a":"1", media key:"Clip"}, replacing any media key the caller sent.
         */
        cache(trackRequest, trackingParams + (RequestType.MEDIA.value to mediaName), isOptOut, coroutineDispatchers)
    }
}
