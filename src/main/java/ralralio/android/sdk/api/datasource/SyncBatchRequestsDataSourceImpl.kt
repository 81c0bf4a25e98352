package ralralio.android.sdk.api.datasource

import okhttp3.OkHttpClient
import okhttp3.Request
import ralralio.android.sdk.data.entity.DataTrack

internal class SyncBatchRequestsDataSourceImpl(private val okHttpClient: OkHttpClient) :
    SyncBatchRequestsDataSource<List<DataTrack>> {

    override suspend fun sendRequest(request: Request, receiver: List<DataTrack>): Result<List<DataTrack>> =
        TODO("issue 7")
}
