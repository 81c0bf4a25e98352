package ralralio.android.sdk.domain.internal

import ralralio.android.sdk.api.datasource.SyncBatchRequestsDataSource
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.data.repository.TrackRequestRepository
import ralralio.android.sdk.domain.InternalInteractor

internal class ExecuteBatchRequest(
    private val trackRequestRepository: TrackRequestRepository,
    private val syncBatchRequestsDataSource: SyncBatchRequestsDataSource<List<DataTrack>>
) : InternalInteractor<List<DataTrack>, List<DataTrack>> {

    override suspend fun invoke(invokeParams: List<DataTrack>): Result<List<DataTrack>> = TODO("issue 7")
}
