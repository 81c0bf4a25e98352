package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import ralralio.android.sdk.core.AppState
import ralralio.android.sdk.core.Scheduler
import ralralio.android.sdk.core.Sessions
import ralralio.android.sdk.data.entity.DataAnnotationClass
import ralralio.android.sdk.domain.ExternalInteractor
import ralralio.android.sdk.domain.internal.ClearTrackRequests
import ralralio.android.sdk.util.CoroutineDispatchers

internal class Optout(
    coroutineContext: CoroutineContext,
    private val sessions: Sessions,
    private val scheduler: Scheduler,
    private val appState: AppState<DataAnnotationClass>,
    private val clearTrackRequests: ClearTrackRequests
) : ExternalInteractor<Boolean> {
    override val scope = CoroutineScope(Job() + coroutineContext)

    override fun invoke(invokeParams: Boolean, coroutineDispatchers: CoroutineDispatchers): Unit = TODO("issue 7")
}
