package ralralio.android.sdk.core

import androidx.work.WorkManager
import ralralio.android.sdk.Config

internal class SchedulerImpl(WorkManager: WorkManager, private val config: Config) : Scheduler {
    private val workManager = WorkManager

    override fun sendRequestsThenCleanUp() = TODO("issue 7")
}
