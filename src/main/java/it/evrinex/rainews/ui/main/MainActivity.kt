/*
 * Main web screen built on BaseWebActivity. It picks the start URL, wires the toolbar buttons,
 * sends TGR links to TGrActivity and hides sharing on the home page. Several methods look up the
 * AppConfig repository in CacheRegistry by the lowercase class-name key and create and cache a
 * LazyRepository when it is missing, the same pattern AbstractApplication uses. They therefore
 * share one repository for as long as it stays cached. binding is assigned in bindMainBinding and
 * must exist before onPageLoaded reads it.
 */
package it.evrinex.rainews.ui.main

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import app.modules.core.remoteconfig.CacheRef
import app.modules.core.remoteconfig.CacheRegistry
import app.modules.core.remoteconfig.LazyRepository
import app.modules.core.utils.config.ConfigProvider
import app.modules.core.utils.model.config.AppConfig
import app.modules.core.utils.model.config.ConfigEntry
import app.modules.core.utils.url.urlOrEmpty
import app.modules.core.web.BaseWebActivity
import app.modules.ui.main.databinding.MainBinding
import it.evrinex.android.rainews.R
import it.evrinex.rainews.ui.tgr.TGrActivity
import java.util.Locale

class MainActivity : BaseWebActivity(), View.OnClickListener {

    /**
     * Reading this before bindMainBinding has run throws UninitializedPropertyAccessException.
     */
    lateinit var binding: MainBinding

    override fun initUrl() {
        // entry point of the app
        val startUrl =
            if (intent.dataString == null || intent.dataString!!.isBlank()) {
                val key = AppConfig::class.java.simpleName.lowercase(Locale.getDefault())
                var config = CacheRegistry.cache?.get(key) as CacheRef<AppConfig>?
                if (config == null) {
                    config = LazyRepository(AppConfig::class.java, CacheRegistry.logger)
                    if (CacheRegistry.cache != null) {
                        CacheRegistry.logger?.log(1, "$key object not cached. Adding now")
                        CacheRegistry.cache!!.put(key, config)
                    }
                }
                // config.get() may return null, in which case urlOrEmpty receives null.
                urlOrEmpty(config.get()?.homeUrl)
            } else {
                // called by Deeplinks
                intent.dataString!!
            }
        loadUrl(startUrl)
        // Title and subtitle come from ConfigProvider, not from the cached repository.
        pageTitle = urlOrEmpty(ConfigProvider.current()?.title)
        pageSubtitle = urlOrEmpty(ConfigProvider.current()?.subtitle)
    }

    override fun getThemeColorRes(): Int = R.color.colorPrimary

    override fun bindMainBinding(mainBinding: MainBinding) {
        this.binding = mainBinding
        mainBinding.content.shareButton.setOnClickListener(this)
        mainBinding.content.menuButton.setOnClickListener(this)
        mainBinding.content.homeButton.setOnClickListener(this)
        mainBinding.content.sectionButton.setOnClickListener(this)
        // Both the progress and error views start hidden.
        mainBinding.content.progressBar.visibility = View.GONE
        mainBinding.content.errorView.visibility = View.GONE
    }

    override fun getConfigItem(): ConfigEntry? = null

    override fun shouldHandleUrl(url: String): Boolean {
        val key = AppConfig::class.java.simpleName.lowercase(Locale.getDefault())
        var config = CacheRegistry.cache?.get(key) as CacheRef<AppConfig>?
        if (config == null) {
            config = LazyRepository(AppConfig::class.java, CacheRegistry.logger)
            if (CacheRegistry.cache != null) {
                CacheRegistry.logger?.log(1, "$key object not cached. Adding now")
                CacheRegistry.cache!!.put(key, config)
            }
        }
        // The first entry whose path appears anywhere in url wins, so with overlapping paths the
        // order of entries decides.
        val configMenuItem = config.get()?.entries?.firstOrNull { url.contains(it.path) }
        // The key is the same as above, so tgrConfig is the same cached repository as config
        // whenever it is still in the cache.
        val tgrKey = AppConfig::class.java.simpleName.lowercase(Locale.getDefault())
        var tgrConfig = CacheRegistry.cache?.get(tgrKey) as CacheRef<AppConfig>?
        if (tgrConfig == null) {
            tgrConfig = LazyRepository(AppConfig::class.java, CacheRegistry.logger)
            if (CacheRegistry.cache != null) {
                CacheRegistry.logger?.log(1, "$tgrKey object not cached. Adding now")
                CacheRegistry.cache!!.put(tgrKey, tgrConfig)
            }
        }
        return if(url.contains("${tgrConfig.get()!!.siteUrl}/tgr") &&  configMenuItem != null){
            val intent = Intent(this, TGrActivity::class.java)
            intent.data = Uri.parse(url)
            startActivity(intent)
            finish()
            true
        }else{
            false
        }
    }

    /**
     * A back request simply finishes this activity.
     */
    override fun onBackRequested() {
        finish()
    }

    override fun onDisplayReady() {
        //nothing to do
    }

    override fun onPageLoaded(webView: WebView?, url: String?) {
        // startUrl here is an inherited property, not the local from initUrl, whose scope ended
        // there.
        val startPage = startUrl + "/"

        val landingPage = getBaseUrl()

        if (url == startPage || url == landingPage) {
            // Se si e' sulla prima pagina non fare vedere la condivisione
            binding.content.shareButton.visibility = View.GONE
        } else {
            binding.content.shareButton.visibility = View.VISIBLE
        }

    }

    override fun getBaseUrl(): String {
        val key = AppConfig::class.java.simpleName.lowercase(Locale.getDefault())
        var config = CacheRegistry.cache?.get(key) as CacheRef<AppConfig>?
        if (config == null) {
            config = LazyRepository(AppConfig::class.java, CacheRegistry.logger)
            if (CacheRegistry.cache != null) {
                CacheRegistry.logger?.log(1, "$key object not cached. Adding now")
                CacheRegistry.cache!!.put(key, config)
            }
        }
        // A slash is always appended to whatever urlOrEmpty returns, including when homeUrl is
        // null.
        return "${urlOrEmpty(config.get()?.homeUrl)}/"
    }
}
