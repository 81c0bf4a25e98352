/*
 * Sends one cached request as a GET to the track endpoint, with its query and headers, then stores
 * DONE or FAILED for it from the send's Result. A failure while building the request, such as an
 * unset endpoint, counts the same as a failed send.
 */
package ralralio.android.sdk.domain.internal

import okhttp3.Request
import ralralio.android.sdk.api.datasource.SyncRequestsDataSource
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.entity.TrackRequest.RequestState
import ralralio.android.sdk.data.repository.TrackRequestRepository
import ralralio.android.sdk.domain.InternalInteractor
import ralralio.android.sdk.util.trackEndpoint

/**
 * Sends one cached request (see RequestFormat.kt) and marks it DONE or FAILED.
 */
internal class ExecuteRequest(
    private val trackRequestRepository: TrackRequestRepository,
    private val syncRequestsDataSource: SyncRequestsDataSource<DataTrack>
) : InternalInteractor<DataTrack, DataTrack> {

    override suspend fun invoke(invokeParams: DataTrack): Result<DataTrack> {
        val result = runCatching {
            // An unset trackEndpoint gives an empty string, which url() cannot parse; runCatching
            // turns that into a failure instead of a thrown exception.
            Request.Builder().url(invokeParams.url(trackEndpoint.orEmpty())).headers(invokeParams.headers()).build()
        }.fold({ syncRequestsDataSource.sendRequest(it, invokeParams) }, { Result.failure(it) })
        val state = if (result.isSuccess) RequestState.DONE else RequestState.FAILED
        // copy changes only requestState, so the stored row keeps every other field of the
        // request.
        trackRequestRepository.updateTrackRequests(listOf(invokeParams.trackRequest.copy(requestState = state)))
        return result
    }
}
