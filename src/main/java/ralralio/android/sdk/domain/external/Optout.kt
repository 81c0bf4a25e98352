/*
 * Writes the opt-out flag to Sessions before anything else, then tells the Scheduler. On opting
 * out, the cache wipe is launched in this interactor's own scope, so invoke returns before the
 * deletion finishes.
 */
package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ralralio.android.sdk.core.AppState
import ralralio.android.sdk.core.Scheduler
import ralralio.android.sdk.core.Sessions
import ralralio.android.sdk.data.entity.DataAnnotationClass
import ralralio.android.sdk.domain.ExternalInteractor
import ralralio.android.sdk.domain.internal.ClearTrackRequests
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.util.CoroutineDispatchers
import ralralio.android.sdk.util.coroutineExceptionHandler

/**
 * Keeps the opt-out flag (the track calls and AppState read it). Opting out cancels the periodic
 * sending and deletes every cached request; opting in schedules the sending again.
 */
internal class Optout(
    coroutineContext: CoroutineContext,
    private val sessions: Sessions,
    private val scheduler: Scheduler,
    appState: AppState<DataAnnotationClass>,
    private val clearTrackRequests: ClearTrackRequests
) : ExternalInteractor<Boolean> {
    /**
     * The scope below is built from this Job plus the caller's context, so the coroutines it
     * launches are children of the scope's job.
     */
    private val _job = Job()
    override val scope = CoroutineScope(_job + coroutineContext)

    override fun invoke(invokeParams: Boolean, coroutineDispatchers: CoroutineDispatchers) {
        sessions.isOptOut = invokeParams
        // Opting in (false) returns straight after rescheduling, and nothing is deleted.
        if (!invokeParams) return scheduler.scheduleRequests()
        scheduler.cancelScheduledRequests()
        // Deletion runs on the I/O dispatcher; an exception it throws goes to the handler built
        // from AppModule.logger instead of the calling thread.
        scope.launch(coroutineDispatchers.ioDispatcher + coroutineExceptionHandler(AppModule.logger)) {
            // Passing null selects the delete-all path of ClearTrackRequests.
            clearTrackRequests(null)
        }
    }
}
