package ralralio.android.sdk.domain.external

import android.app.Application

internal class UncaughtExceptionHandler(
    private val defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?,
    private val application: Application
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable): Unit = TODO("issue 7")
}
