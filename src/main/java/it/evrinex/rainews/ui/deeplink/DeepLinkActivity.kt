package it.evrinex.rainews.ui.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.modules.core.utils.config.ConfigProvider
import app.modules.core.utils.openExternalUrl
import d.b.c.h_2
import d.q.m_2
import d.q.z
import it.evrinex.rainews.ui.main.MainActivity
import it.evrinex.rainews.ui.splash.SplashScreenActivity
import it.evrinex.rainews.ui.tgr.TGrActivity

class DeepLinkActivity : h_2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        n.a.a.a_4.a("DeepLinkActivity service URL: ${intent.getStringExtra("notificationUrl")}")

        if (z.e.k.b_3 >= m_2.b.STARTED) {
            val deepLink = intent.dataString.orEmpty()
            if (deepLink.contains("${ConfigProvider.current()!!.siteUrl}/tgr")) {
                val item =
                    ConfigProvider.current()?.entries?.firstOrNull { deepLink.contains(it.path) }
                val isInternal = item?.isInternal
                if (isInternal == false) {
                    openExternalUrl(this, deepLink)
                } else {
                    val intent = Intent(this, TGrActivity::class.java)
                    intent.data = Uri.parse(deepLink)
                    startActivity(intent)
                }
            } else {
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
        finish()
    }

}
