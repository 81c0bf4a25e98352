package ralralio.android.sdk.util

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Holds the main, default and IO coroutine dispatchers
 */
data class CoroutineDispatchers(
    val mainDispatcher: CoroutineDispatcher,
    val defaultDispatcher: CoroutineDispatcher,
    val ioDispatcher: CoroutineDispatcher
)
