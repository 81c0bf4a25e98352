package ralralio.android.sdk.core

/**
 * Sends the cached requests through WorkManager.
 */
internal interface Scheduler {
    fun scheduleRequests()
    fun sendRequestsThenCleanUp()
    fun cancelScheduledRequests()
}
