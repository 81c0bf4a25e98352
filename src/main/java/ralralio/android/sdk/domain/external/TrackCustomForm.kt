/*
 * Adds the form name to the caller's tracking parameters. It then passes the merged map, the
 * request and the opt-out flag to CacheInteractor's shared cache step.
 */
package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import ralralio.android.sdk.api.RequestType
import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.util.CoroutineDispatchers

/**
 * Caches a form request: its parameters plus the form name under "fn".
 */
internal class TrackCustomForm(
    coroutineContext: CoroutineContext,
    cacheTrackRequestWithCustomParams: CacheTrackRequestWithCustomParams
) : CacheInteractor<TrackCustomForm.Params>(coroutineContext, cacheTrackRequestWithCustomParams) {

    data class Params(
        val trackRequest: TrackRequest,
        val trackingParams: Map<String, String>,
        val isOptOut: Boolean,
        val formName: String
    )

    override fun invoke(invokeParams: Params, coroutineDispatchers: CoroutineDispatchers) = with(invokeParams) {
        /**
         * Map plus pair builds a new map, and the pair wins on a clash: {"a":"1"} with form
         * "Login" gives {"a":"1", form key:"Login"}, replacing any form key the caller sent.
         */
        cache(trackRequest, trackingParams + (RequestType.FORM.value to formName), isOptOut, coroutineDispatchers)
    }
}
