/*
 * Logs debug output for any object through a lazily built message, gated by a global flag.
 */
package tv.zenvotor.smartclientcore

import android.util.Log

internal var coreDebug = false

internal fun Any.log(
    level: LOG_LEVEL = LOG_LEVEL.LIBRARY,
    tag: String = this.javaClass.simpleName,
    message: () -> String) {

    // With the default LIBRARY level nothing is logged; only JS-level messages print, and only
    // while coreDebug is true, so the message lambda otherwise never runs.
    if (coreDebug && level == LOG_LEVEL.JS)
        Log.d(tag, message())
}
