package ralralio.android.sdk.data.dao

import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.entity.TrackRequest

/**
 * Room DAO of tracking_data; the implementation is the checked-in TrackRequestDao_Impl.
 */
internal interface TrackRequestDao {
    suspend fun setTrackRequest(trackRequest: TrackRequest): Long
    suspend fun setTrackRequests(trackRequests: List<TrackRequest>)
    suspend fun clearTrackRequests(trackRequests: List<TrackRequest>)
    suspend fun updateTrackRequests(trackRequests: Array<TrackRequest>)
    suspend fun updateTrackRequests(trackRequests: List<TrackRequest>)
    suspend fun updateEverId(everId: String?)
    suspend fun clearAllTrackRequests()
    suspend fun getTrackRequests(): List<DataTrack>
    suspend fun getTrackRequestsByState(requestStates: List<String>): List<DataTrack>
}
