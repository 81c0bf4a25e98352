/*
 * Sends one prepared OkHttp request through the injected client and reports success or failure as
 * a Result, without ever throwing.
 */
package ralralio.android.sdk.api.datasource

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.extension.await

internal class SyncRequestsDataSourceImpl(private val okHttpClient: OkHttpClient):
    SyncRequestsDataSource<DataTrack> {

    override suspend fun sendRequest(request: Request, receiver: DataTrack): Result<DataTrack> {

        return try {
            // use closes the response once the status has been checked; the body itself is never
            // read.
            okHttpClient.newCall(request).await().use { response ->

                if (response.isSuccessful)
                    // On success the same DataTrack passed in is returned, so the caller can match
                    // the result to the item it sent.
                    Result.success(receiver)
                else
                    Result.failure(IOException("Unexpected response $response"))
            }
        } catch (e: Exception) {
            // Exceptions from building the call or from await become a failed Result instead of
            // being thrown.
            return Result.failure(e)
        }
    }
}
