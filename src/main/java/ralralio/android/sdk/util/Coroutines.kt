/*
 * Builds a coroutine exception handler that logs any uncaught coroutine exception through the
 * given logger and does not rethrow it.
 */
package ralralio.android.sdk.util

import kotlinx.coroutines.CoroutineExceptionHandler
import ralralio.android.sdk.Logger

fun coroutineExceptionHandler(logger: Logger): CoroutineExceptionHandler {
    return CoroutineExceptionHandler { _, exception ->
        logger.error("Caught coroutine exception $exception")
    }
}
