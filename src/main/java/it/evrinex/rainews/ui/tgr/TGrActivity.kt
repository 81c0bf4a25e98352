/*
 * Shows a regional news section in a web view and keeps navigation inside that region.
 * loadRegionUrl stores the launch intent's data as regionMainUrl. loadRegionConfig then finds the
 * matching region entry, loads the page and sets the title, search and subtitle values that
 * bindMainLayout uses for the toolbar. regionMainUrl is lateinit, so loadRegionUrl must run before
 * loadRegionConfig or shouldOverrideUrlLoading reads it. Any link outside the regional section is
 * handed to MainActivity, and this screen finishes.
 */
package it.evrinex.rainews.ui.tgr

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.WebView
import app.modules.ui.main.databinding.MainBinding
import base.core.common.data.share.shareUrl
import app.modules.core.utils.model.config.AppConfig
import app.modules.core.utils.model.config.ConfigEntry
import app.modules.core.remoteconfig.CacheRef
import app.modules.core.remoteconfig.CacheRegistry
import app.modules.core.remoteconfig.LazyRepository
import app.modules.core.web.BaseWebActivity
import it.evrinex.android.rainews.R
import it.evrinex.rainews.ui.main.MainActivity
import java.util.Locale

class TGrActivity : BaseWebActivity(), View.OnClickListener {

    private lateinit var regionMainUrl: String
    private var region: ConfigEntry? = null
    private lateinit var binding: MainBinding

    override fun bindMainLayout(mainBinding: MainBinding) {
        binding = mainBinding

        val backBtn = binding.toolbar.backButton
        backBtn.setOnClickListener(this)
        backBtn.visibility = View.VISIBLE

        val homeBtn = binding.toolbar.homeButton
        homeBtn.setOnClickListener(this)

        binding.toolbar.logoView.visibility = View.GONE

        binding.toolbar.titleTab.setOnClickListener(this)

        val titleView = binding.toolbar.titleView
        titleView.setOnClickListener(this)
        titleView.text = region?.name ?: ""

        if (searchUrl.isNotBlank()) {
            binding.toolbar.searchButton.setOnClickListener(this)
        } else {
            binding.toolbar.searchButton.visibility = View.GONE
        }
    }


    override fun loadRegionConfig() {
        try {
            val config = loadConfig()

            // The first entry whose url is a substring of regionMainUrl wins, so entry order
            // matters when one url contains another. A null config or no match ends up in the
            // catch below.
            val entry = config?.entries?.firstOrNull { candidate ->
                regionMainUrl.contains(candidate.url)
            } ?: throw IllegalArgumentException("Regional TGR not exist!")

            region = entry

        } catch (e: IllegalArgumentException) {
            // For an unknown region the URL is also offered to an external app, but the web view
            // below still loads it and region stays null, so the titles become empty strings.
            val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(regionMainUrl))

            try {
                startActivity(urlIntent)
            } catch (c: ActivityNotFoundException) {
                Log.e("ActivityNotFoundException", c.message.toString())
            }
        }

        initWebView(regionMainUrl)
        title = region?.title ?: ""
        // bindMainLayout hides the search button when this is blank.
        searchUrl = region?.searchUrl ?: ""
        subtitle = region?.subtitle ?: ""
    }

    override fun getRegion(): ConfigEntry? {
        return region
    }

    override fun getShareUrl(): String {
        return shareUrl(region?.url)
    }

    override fun loadRegionUrl() {
        // A launch without data gives an empty string instead of null.
        regionMainUrl = intent.dataString ?: ""
    }



    override fun onPageFinished(view: WebView, url: String) {
        binding.toolbar.backButton.visibility = View.VISIBLE
    }


    override fun shouldOverrideUrlLoading(url: String): Boolean {

        val region = loadConfig()?.entries?.firstOrNull {  url.contains(it.url) }
        // This throws if no configuration is available.
        val tgrUrl = loadConfig()!!.baseUrl + "/tgr"

        // A link is redirected either when it lies outside the regional path or when it lies
        // inside that path but matches no entry. Returning false lets the web view load it itself.
        return if (!url.contains(tgrUrl) || (url.contains(tgrUrl) && region == null)) {

            val mainIntent = Intent(this, MainActivity::class.java)
            mainIntent.data = Uri.parse(url)
            startActivity(mainIntent)
            finish()
            true

        } else {

            false
        }
    }

    override fun getThemeColor(): Int {
        return R.color.TGRcolor
    }

    override fun goToMainActivity() {
        val mainIntent = Intent(this, MainActivity::class.java)
        startActivity(mainIntent)
        finish()
    }

    // Returns the app configuration, creating and caching its repository when it is not cached yet.
    private fun loadConfig(): AppConfig? {
        val key = AppConfig::class.java.simpleName.lowercase(Locale.getDefault())
        var ref: CacheRef<*>? = CacheRegistry.cache?.get(key)
        if (ref == null) {
            // Without a registry cache, a new repository is built on every call.
            ref = LazyRepository(AppConfig::class.java, CacheRegistry.logger)
            if (CacheRegistry.cache != null) {
                CacheRegistry.logger?.log(1, "$key object not cached. Adding now")
                CacheRegistry.cache!!.put(key, ref)
            }
        }
        return ref.get() as AppConfig?
    }
}
