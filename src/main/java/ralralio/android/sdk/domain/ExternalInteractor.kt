/*
 * Contract for fire-and-forget interactors that launch work in their own scope on supplied
 * dispatchers.
 */
package ralralio.android.sdk.domain

import kotlinx.coroutines.CoroutineScope
import ralralio.android.sdk.util.CoroutineDispatchers

internal interface ExternalInteractor<T> {

    val scope: CoroutineScope

    operator fun invoke(
        invokeParams: T,
        coroutineDispatchers: CoroutineDispatchers
    )
}
