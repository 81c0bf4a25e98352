package app.modules.core.web

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import app.modules.core.utils.config.ConfigProvider
import app.modules.core.utils.model.config.ConfigEntry
import app.modules.ui.main.databinding.MainBinding
import it.evrinex.android.rainews.R

/**
 * A screen that shows the site in a WebView under a toolbar. Subclasses pick the page through the hooks, which
 * onCreate calls in this order: loadRegionUrl, loadRegionConfig, bindMainLayout, bindMainBinding, initUrl,
 * onDisplayReady. Every hook has a plain default.
 */
open class BaseWebActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var views: MainBinding

    /** The first URL the screen loaded. */
    var startUrl: String = ""
    var searchUrl: String = ""
    var pageTitle: String = ""
        set(value) {
            field = value
            views.toolbar.titleView.text = value
        }
    var subtitle: String = ""
        set(value) {
            field = value
            views.toolbar.subtitleView.text = value
        }
    var pageSubtitle: String by this::subtitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        views = MainBinding.inflate(layoutInflater)
        setContentView(views.root)
        views.toolbar.root.setBackgroundResource(getThemeColorRes())
        views.content.shareButton.setOnClickListener(this)
        views.content.webView.webViewClient = object : WebViewClient() {
            @Deprecated("Called for every API level the app supports")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = takesOver(url)

            override fun onPageFinished(view: WebView, url: String) {
                onPageLoaded(view, url)
                this@BaseWebActivity.onPageFinished(view, url)
            }
        }
        loadRegionUrl()
        loadRegionConfig()
        bindMainLayout(views)
        bindMainBinding(views)
        initUrl()
        onDisplayReady()
    }

    fun loadUrl(url: String) {
        if (startUrl.isEmpty()) startUrl = url
        views.content.webView.loadUrl(url)
    }

    fun initWebView(url: String) = loadUrl(url)

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.shareButton -> startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getShareUrl()), null))
            R.id.homeButton -> goToMainActivity()
            R.id.backButton -> if (views.content.webView.canGoBack()) views.content.webView.goBack() else onBackRequested()
            R.id.searchButton -> loadUrl(searchUrl)
            R.id.menuButton, R.id.sectionButton, R.id.titleTab, R.id.titleView -> showEntries(v)
        }
    }

    /** The config's entries by name; the one picked opens as a link tapped in this screen would. */
    private fun showEntries(anchor: View) {
        val entries = ConfigProvider.current()?.entries.orEmpty()
        PopupMenu(this, anchor).apply {
            entries.forEachIndexed { i, entry -> menu.add(Menu.NONE, i, i, entry.name) }
            setOnMenuItemClickListener { item ->
                val url = entries[item.itemId].url
                if (!takesOver(url)) loadUrl(url)
                true
            }
        }.show()
    }

    /** Whether the screen's rules take a link to [url] elsewhere instead of loading it here. */
    private fun takesOver(url: String) = shouldHandleUrl(url) || shouldOverrideUrlLoading(url)

    open fun initUrl() {}
    open fun loadRegionUrl() {}
    open fun loadRegionConfig() {}
    open fun bindMainBinding(mainBinding: MainBinding) {}
    open fun bindMainLayout(mainBinding: MainBinding) {}
    open fun onDisplayReady() {}
    open fun getThemeColor(): Int = R.color.colorPrimary
    open fun getThemeColorRes(): Int = getThemeColor()
    open fun getConfigItem(): ConfigEntry? = null
    open fun getRegion(): ConfigEntry? = null
    open fun getBaseUrl(): String = ""
    open fun getShareUrl(): String = views.content.webView.url ?: startUrl
    open fun shouldHandleUrl(url: String): Boolean = false
    open fun shouldOverrideUrlLoading(url: String): Boolean = false
    open fun onPageLoaded(webView: WebView?, url: String?) {}
    open fun onPageFinished(view: WebView, url: String) {}
    open fun onBackRequested() = finish()

    /** Home: this screen's start page; a screen below the main one goes back to it. */
    open fun goToMainActivity() = loadUrl(startUrl)
}
