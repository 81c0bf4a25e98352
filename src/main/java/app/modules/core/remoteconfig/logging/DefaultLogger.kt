/*
 * Logs under tag RemoteConfig at DEBUG plus level, so 1 gives INFO.
 */
package app.modules.core.remoteconfig.logging

import android.util.Log

class DefaultLogger {
    fun log(level: Int, message: String) {
        Log.println(Log.DEBUG + level, "RemoteConfig", message)
    }
}
