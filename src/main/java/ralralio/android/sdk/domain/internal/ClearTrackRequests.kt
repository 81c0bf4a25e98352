package ralralio.android.sdk.domain.internal

import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.data.repository.TrackRequestRepository
import ralralio.android.sdk.domain.InternalInteractor

/**
 * Deletes the given requests (their parameters go with them), or every request when given null.
 */
internal class ClearTrackRequests(
    private val trackRequestRepository: TrackRequestRepository
) : InternalInteractor<List<TrackRequest>?, Boolean> {

    override suspend fun invoke(invokeParams: List<TrackRequest>?): Result<Boolean> =
        if (invokeParams == null) trackRequestRepository.deleteAllTrackRequests()
        else trackRequestRepository.deleteTrackRequests(invokeParams)
}
