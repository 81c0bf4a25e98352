/*
 * Context helpers that report the screen orientation, the display resolution and the app's own
 * version name and code, which fill the device and app fields of tracking requests.
 */
package ralralio.android.sdk.extension

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Ekran Oriantasyonu
 *
 * @return true if it is Portrait, else false
 */
fun Context.isPortrait(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

/**
 * Ekran Çözünürlüğü
 */
internal fun Context.resolution(): String {
    val metrics = DisplayMetrics()
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
    // Puts width before height, both in pixels, for example "1080x1920".
    return String.format("%sx%s", metrics.widthPixels, metrics.heightPixels)
}

@Suppress("DEPRECATION")
internal fun Context.getAppVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()

@Suppress("DEPRECATION")
internal fun Context.getAppVersionCode(): String {
    // On API 28 and above the long version code is read; older versions fall back to the int
    // versionCode, and both are returned as decimal strings.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageManager.getPackageInfo(packageName, 0).longVersionCode.toString()
    } else {
        packageManager.getPackageInfo(packageName, 0).versionCode.toString()
    }
}
