/*
 * Sends the given cached requests as one POST whose text/plain body holds each request's URL query
 * on its own line, through the batch data source. It then stores DONE for every request if the
 * send succeeded, and FAILED otherwise. Building the request and sending it fold into one Result,
 * so a failure at either step leads to the same state update.
 */
package ralralio.android.sdk.domain.internal

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import ralralio.android.sdk.api.datasource.SyncBatchRequestsDataSource
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.entity.TrackRequest.RequestState
import ralralio.android.sdk.data.repository.TrackRequestRepository
import ralralio.android.sdk.domain.InternalInteractor
import ralralio.android.sdk.util.trackEndpoint
import ralralio.android.sdk.util.trackEndpointBatch

/**
 * Sends cached requests as one batch (see RequestFormat.kt) and marks them DONE or FAILED.
 */
internal class ExecuteBatchRequest(
    private val trackRequestRepository: TrackRequestRepository,
    private val syncBatchRequestsDataSource: SyncBatchRequestsDataSource<List<DataTrack>>
) : InternalInteractor<List<DataTrack>, List<DataTrack>> {

    override suspend fun invoke(invokeParams: List<DataTrack>): Result<List<DataTrack>> {
        val result = runCatching {
            // A blank or unset batch endpoint falls back to the track endpoint. If both are unset,
            // the empty string cannot be parsed as a URL, and runCatching turns that into a
            // failure.
            val endpoint = trackEndpointBatch?.takeIf { it.isNotBlank() } ?: trackEndpoint.orEmpty()
            val body = invokeParams.joinToString("\n") { it.url(endpoint).encodedQuery.orEmpty() }
            // Headers come from the first request only. An empty list throws
            // NoSuchElementException here, which becomes a failure, and the update below then gets
            // an empty list.
            Request.Builder().url(endpoint).headers(invokeParams.first().headers())
                .post(body.toRequestBody("text/plain".toMediaType())).build()
        }.fold({ syncBatchRequestsDataSource.sendRequest(it, invokeParams) }, { Result.failure(it) })
        val state = if (result.isSuccess) RequestState.DONE else RequestState.FAILED
        // The state is written for every given request after each attempt, whether the send
        // succeeded or not.
        trackRequestRepository.updateTrackRequests(invokeParams.map { it.trackRequest.copy(requestState = state) })
        return result
    }
}
