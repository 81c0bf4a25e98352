/*
 * Asks the scheduler to send its requests and then clean up, and exposes its own coroutine scope
 * built from a fresh Job plus the supplied context.
 */
package ralralio.android.sdk.domain.external

import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import ralralio.android.sdk.Config
import ralralio.android.sdk.core.Scheduler
import ralralio.android.sdk.domain.ExternalInteractor
import ralralio.android.sdk.util.CoroutineDispatchers

internal class SendAndClean(
    coroutineContext: CoroutineContext,
    private val scheduler: Scheduler
) : ExternalInteractor<SendAndClean.Params> {
    private val _job = Job()
    override val scope = CoroutineScope(_job + coroutineContext)

    data class Params(
        val context: Context,
        val trackIds: List<String>,
        val config: Config
    )

    override fun invoke(
        invokeParams: Params,
        coroutineDispatchers: CoroutineDispatchers
    ) {
        // Called directly on the caller's thread rather than launched in scope.
        scheduler.sendRequestsThenCleanUp()
    }
}
