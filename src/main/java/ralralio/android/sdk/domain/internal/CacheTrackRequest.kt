package ralralio.android.sdk.domain.internal

import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.data.repository.TrackRequestRepository
import ralralio.android.sdk.domain.InternalInteractor

/**
 * Caches a request without parameters; gives it back with its new id.
 */
internal class CacheTrackRequest(
    private val trackRequestRepository: TrackRequestRepository
) : InternalInteractor<TrackRequest, TrackRequest> {

    override suspend fun invoke(invokeParams: TrackRequest): Result<TrackRequest> =
        trackRequestRepository.addTrackRequest(invokeParams)
}
