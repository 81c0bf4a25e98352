package ralralio.android.sdk.api.datasource

import okhttp3.Request

/**
 * Data source for sending requests to the API
 */
internal interface SyncRequestsDataSource<R> {
    /**
     * The Result is typed as the receiver, so success can return it.
     */
    suspend fun sendRequest(request: Request, receiver: R): Result<R>
}
