/*
 * Starts an ACTION_VIEW intent for the URL. When no installed app can handle it, the error is
 * logged instead of crashing.
 */
package app.modules.core.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/** Opens [url] in another app. */
fun openExternalUrl(context: Context, url: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        Log.e("openExternalUrl", "No activity for $url", e)
    }
}
