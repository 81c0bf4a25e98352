package ralralio.android.sdk.core

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import ralralio.android.sdk.Config
import ralralio.android.sdk.DefaultConfiguration

/**
 * Runs [SendRequestsWorker] every requestsInterval (the first time one interval after scheduling) under
 * the configured constraints, and once right away for [sendRequestsThenCleanUp].
 */
internal class SchedulerImpl(private val workManager: WorkManager, private val config: Config) : Scheduler {

    override fun scheduleRequests() {
        val interval = config.requestsInterval
        val request = PeriodicWorkRequestBuilder<SendRequestsWorker>(interval, DefaultConfiguration.TIME_UNIT_VALUE)
            .setInitialDelay(interval, DefaultConfiguration.TIME_UNIT_VALUE)
            .setConstraints(config.workManagerConstraints)
            .build()
        workManager.enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
    }

    override fun sendRequestsThenCleanUp() {
        workManager.enqueueUniqueWork(
            SEND_NOW_WORK, ExistingWorkPolicy.APPEND_OR_REPLACE, OneTimeWorkRequestBuilder<SendRequestsWorker>().build()
        )
    }

    override fun cancelScheduledRequests() {
        workManager.cancelUniqueWork(PERIODIC_WORK)
    }

    companion object {
        const val PERIODIC_WORK = "ralralio_send_requests"
        const val SEND_NOW_WORK = "ralralio_send_requests_now"
    }
}
