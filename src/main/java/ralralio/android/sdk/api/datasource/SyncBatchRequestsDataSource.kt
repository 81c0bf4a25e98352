package ralralio.android.sdk.api.datasource

import okhttp3.Request

/**
 * Data source for sending requests to the API
 */
internal interface SyncBatchRequestsDataSource<R> {
    /**
     * A successful Result carries the receiver type R passed in.
     */
    suspend fun sendRequest(request: Request, receiver: R): Result<R>
}
