/*
 * Saves the request first because each parameter row needs the saved request's id. The rows are
 * then written, and both are returned together as a DataTrack.
 */
package ralralio.android.sdk.domain.internal

import ralralio.android.sdk.data.entity.CustomParam
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.data.repository.CustomParamRepository
import ralralio.android.sdk.data.repository.TrackRequestRepository
import ralralio.android.sdk.domain.InternalInteractor

/**
 * Caches a request, then its tracking parameters as custom_params rows of it.
 */
internal class CacheTrackRequestWithCustomParams(
    private val trackRequestRepository: TrackRequestRepository,
    private val customParamsRepository: CustomParamRepository
) : InternalInteractor<CacheTrackRequestWithCustomParams.Params, DataTrack> {

    data class Params(val trackRequest: TrackRequest, val trackingParams: Map<String, String>)

    /**
     * mapCatching runs the block only when the request insert succeeded. A failed insert passes
     * its failure through unchanged, and an exception inside the block becomes a failed Result.
     */
    override suspend fun invoke(invokeParams: Params): Result<DataTrack> =
        trackRequestRepository.addTrackRequest(invokeParams.trackRequest).mapCatching { saved ->
            val params = invokeParams.trackingParams.map { CustomParam(0, saved.id, it.key, it.value) }
            /**
             * getOrThrow turns a failed parameter insert into an exception that mapCatching
             * catches, so the call fails; this method does not remove the request row already
             * added.
             */
            DataTrack(saved, customParamsRepository.addCustomParams(params).getOrThrow())
        }
}
