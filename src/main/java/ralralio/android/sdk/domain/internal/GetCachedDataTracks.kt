/*
 * Reads from the repository the cached requests whose state is one of the given states, and passes
 * on its Result unchanged.
 */
package ralralio.android.sdk.domain.internal

import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.entity.TrackRequest.RequestState
import ralralio.android.sdk.data.repository.TrackRequestRepository
import ralralio.android.sdk.domain.InternalInteractor

/**
 * The cached requests in the given states, with their parameters, oldest first.
 */
internal class GetCachedDataTracks(
    private val trackRequestRepository: TrackRequestRepository
) : InternalInteractor<List<RequestState>, List<DataTrack>> {

    /**
     * The list of states goes to the repository as given; this class adds no filtering or sorting
     * of its own.
     */
    override suspend fun invoke(invokeParams: List<RequestState>): Result<List<DataTrack>> =
        trackRequestRepository.getTrackRequestsByState(invokeParams)
}
