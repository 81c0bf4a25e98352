package ralralio.android.sdk.data.repository

import ralralio.android.sdk.data.converter.RequestStateConverter
import ralralio.android.sdk.data.dao.TrackRequestDao
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.entity.TrackRequest

internal class TrackRequestRepositoryImpl(private val trackRequestDao: TrackRequestDao) : TrackRequestRepository {

    override suspend fun addTrackRequest(trackRequest: TrackRequest): Result<TrackRequest> =
        runCatching { trackRequest.copy(id = trackRequestDao.setTrackRequest(trackRequest)) }

    override suspend fun updateTrackRequests(trackRequests: List<TrackRequest>): Result<List<TrackRequest>> =
        runCatching { trackRequestDao.updateTrackRequests(trackRequests); trackRequests }

    override suspend fun updateTrackRequests(trackRequests: Array<TrackRequest>): Result<List<TrackRequest>> =
        updateTrackRequests(trackRequests.toList())

    override suspend fun deleteAllTrackRequests(): Result<Boolean> =
        runCatching { trackRequestDao.clearAllTrackRequests(); true }

    override suspend fun deleteTrackRequests(trackRequests: List<TrackRequest>): Result<Boolean> =
        runCatching { trackRequestDao.clearTrackRequests(trackRequests); true }

    override suspend fun getTrackRequests(): Result<List<DataTrack>> = runCatching { trackRequestDao.getTrackRequests() }

    override suspend fun getTrackRequestsByState(requestStates: List<TrackRequest.RequestState>): Result<List<DataTrack>> =
        runCatching {
            val converter = RequestStateConverter()
            trackRequestDao.getTrackRequestsByState(requestStates.map { converter.requestStateToString(it) })
        }

    override suspend fun updateEverId(everId: String) = trackRequestDao.updateEverId(everId)
}
