package tv.zenvotor.smartclientcore.utils

import android.annotation.SuppressLint
import android.app.Application

/**
 * Gives the library, which has no Context of its own, the app's Application: the one Android's ActivityThread
 * created for this process (null outside an app process).
 */
object ApplicationProvider {
    @SuppressLint("PrivateApi")
    fun getApplication(): Application? = runCatching {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
    }.getOrNull()
}
