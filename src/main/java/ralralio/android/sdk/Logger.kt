package ralralio.android.sdk

import android.util.Log

/**
 * The SDK's log, written to Logcat under one tag; [Level.NONE] keeps it silent.
 */
class Logger(private val level: Level) {

    enum class Level { NONE, BASIC }

    fun debug(message: String) = log(Log.DEBUG, message)
    fun info(message: String) = log(Log.INFO, message)
    fun warn(message: String) = log(Log.WARN, message)
    fun error(message: String) = log(Log.ERROR, message)

    private fun log(priority: Int, message: String) {
        if (level != Level.NONE) Log.println(priority, TAG, message)
    }

    private companion object {
        const val TAG = "RalraLio"
    }
}
