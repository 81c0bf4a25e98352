package ralralio.android.sdk.domain.external

import android.app.Application
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import ralralio.android.sdk.core.RalraLioImpl
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.module.InteractorModule

/**
 * Caches the crash as a request named after the application's package (waiting for it at most 2 s,
 * since the process ends next), then hands the crash on to the previous default handler.
 */
internal class UncaughtExceptionHandler(
    private val defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?,
    private val application: Application
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        runCatching {
            val sdk = RalraLioImpl.instance
            val tracker = InteractorModule.trackUncaughtException
            tracker(
                TrackException.Params(sdk.newTrackRequest(application.packageName), throwable, sdk.sessions.isOptOut),
                AppModule.dispatchers
            )
            runBlocking { withTimeoutOrNull(2000) { tracker.scope.coroutineContext.job.children.toList().joinAll() } }
        }
        defaultUncaughtExceptionHandler?.uncaughtException(thread, throwable)
    }
}
