/*
 * Turns OkHttp's callback-based enqueue into a suspending call that resumes with the response or
 * throws the call's IOException.
 */
package ralralio.android.sdk.extension

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Runs the call on OkHttp's dispatcher; cancelling the coroutine cancels the call.
 */
internal suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    // The cancellation hook is registered before enqueue, so a cancel that comes at any point
    // after it reaches the call.
    enqueue(object : Callback {
        // The response comes back unread, and the caller owns its body. An HTTP error status still
        // arrives here rather than as an exception.
        override fun onResponse(call: Call, response: Response) = continuation.resume(response)
        override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(e)
    })
}
