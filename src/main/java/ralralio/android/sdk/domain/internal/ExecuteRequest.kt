package ralralio.android.sdk.domain.internal

import ralralio.android.sdk.api.datasource.SyncRequestsDataSource
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.repository.TrackRequestRepository
import ralralio.android.sdk.domain.InternalInteractor

internal class ExecuteRequest(
    private val trackRequestRepository: TrackRequestRepository,
    private val syncRequestsDataSource: SyncRequestsDataSource<DataTrack>
) : InternalInteractor<DataTrack, DataTrack> {

    override suspend fun invoke(invokeParams: DataTrack): Result<DataTrack> = TODO("issue 7")
}
