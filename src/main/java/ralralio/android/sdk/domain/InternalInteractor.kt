/*
 * Contract for suspending interactors that report success or failure through Result.
 */
package ralralio.android.sdk.domain

import kotlin.Result

internal interface InternalInteractor<in T, R> {
    suspend operator fun invoke(invokeParams: T): Result<R>
}
