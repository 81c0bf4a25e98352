/*
 * Trampoline activity that routes an incoming link or notification and then finishes itself. If
 * the process is at least STARTED, links that contain the configured site URL plus "/tgr" open
 * either externally or in TGrActivity. Any other link goes to MainActivity, with the notification
 * URL carried along. If the process is not started yet, everything is forwarded to the splash
 * screen with the same data and extra.
 */
package it.evrinex.rainews.ui.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.modules.core.utils.config.ConfigProvider
import app.modules.core.utils.openExternalUrl
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import it.evrinex.rainews.ui.main.MainActivity
import it.evrinex.rainews.ui.splash.SplashScreenActivity
import it.evrinex.rainews.ui.tgr.TGrActivity
import timber.log.Timber

class DeepLinkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("DeepLinkActivity service URL: ${intent.getStringExtra("notificationUrl")}")

        // Lifecycle states are ordered, so this test is true for both STARTED and RESUMED.
        if (ProcessLifecycleOwner.get().lifecycle.currentState >= Lifecycle.State.STARTED) {
            val deepLink = intent.dataString.orEmpty()
            if (deepLink.contains("${ConfigProvider.current()!!.siteUrl}/tgr")) {
                val item =
                    ConfigProvider.current()?.entries?.firstOrNull { deepLink.contains(it.path) }
                val isInternal = item?.isInternal
                // Only an entry explicitly marked not internal opens externally; when no entry
                // matches, item is null and the link still goes to TGrActivity.
                if (isInternal == false) {
                    openExternalUrl(this, deepLink)
                } else {
                    // This local intent shadows the activity's intent only inside this block.
                    val intent = Intent(this, TGrActivity::class.java)
                    intent.data = Uri.parse(deepLink)
                    startActivity(intent)
                }
            } else {
                // The extra is read from the incoming intent before the local val intent below
                // shadows it.
                val urlNotification = intent.getStringExtra("notificationUrl")
                val intent = Intent(this, MainActivity::class.java)
                intent.data = Uri.parse(deepLink)
                if (!urlNotification.isNullOrEmpty()) {
                    intent.putExtra(
                        "notificationUrl",
                        urlNotification
                    )
                }
                startActivity(intent)
            }
        } else {
            // dataString may be null on this path, so data is set only when it is present.
            val deeplink = intent.dataString
            val urlNotification = intent.getStringExtra("notificationUrl")
            val intent = Intent(this, SplashScreenActivity::class.java)
            if (deeplink != null) {
                intent.data = Uri.parse(deeplink)
            }
            if (!urlNotification.isNullOrEmpty()) {
                intent.putExtra(
                    "notificationUrl",
                    urlNotification
                )
            }
            startActivity(intent)
        }
        // Finishing in every branch keeps this trampoline off the back stack.
        finish()
    }

}
