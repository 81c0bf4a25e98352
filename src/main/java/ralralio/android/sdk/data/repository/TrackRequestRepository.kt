/*
 * Suspend-based contract for adding, updating, deleting and reading track requests, where the
 * reads return DataTrack rather than TrackRequest.
 */
package ralralio.android.sdk.data.repository

import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.entity.TrackRequest

internal interface TrackRequestRepository {
    suspend fun addTrackRequest(trackRequest: TrackRequest): Result<TrackRequest>
    suspend fun updateTrackRequests(trackRequests: List<TrackRequest>): Result<List<TrackRequest>>
    /**
     * This Array overload mirrors the List version, and both produce a List in their Result.
     */
    suspend fun updateTrackRequests(trackRequests: Array<TrackRequest>): Result<List<TrackRequest>>
    suspend fun deleteAllTrackRequests(): Result<Boolean>
    suspend fun deleteTrackRequests(trackRequests: List<TrackRequest>): Result<Boolean>
    suspend fun getTrackRequests(): Result<List<DataTrack>>
    suspend fun getTrackRequestsByState(requestStates: List<TrackRequest.RequestState>): Result<List<DataTrack>>
    /**
     * Unlike the other members, this returns no Result, so callers receive no success or failure
     * value.
     */
    suspend fun updateEverId(everId: String)
}
