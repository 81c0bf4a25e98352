/*
 * Sends one prepared batch request through the await extension and wraps the outcome in a Result.
 * Success carries the same list that was passed in. A non-2xx answer or any thrown exception
 * becomes a failure, and use closes the response either way.
 */
package ralralio.android.sdk.api.datasource

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.extension.await

/**
 * As SyncRequestsDataSourceImpl, for a batch: a 2xx answer gives back the batch sent.
 */
internal class SyncBatchRequestsDataSourceImpl(private val okHttpClient: OkHttpClient) :
    SyncBatchRequestsDataSource<List<DataTrack>> {

    override suspend fun sendRequest(request: Request, receiver: List<DataTrack>): Result<List<DataTrack>> =
        try {
            okHttpClient.newCall(request).await().use { response ->
                if (response.isSuccessful) Result.success(receiver)
                else Result.failure(IOException("Unexpected response $response"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
}
