// Stand-in wiring for the ad SDK's page (tv.zenvotor.smartclientcore.SCWebView): a WebView runs no JavaScript under
// Robolectric, so this shadow (named in robolectric.properties) hands the ad-core page's loading and every script
// evaluated in it to AdCorePage, which plays the page's JavaScript ad core. Other WebViews behave as ShadowWebView.
package adcore

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowAdCoreWebView : ShadowWebView() {
    private var page: AdCorePage? = null

    @Implementation
    override fun loadUrl(url: String?) {
        super.loadUrl(url)
        page = if (url == AdCorePage.URL) AdCorePage(this).also { it.load() } else null
    }

    @Implementation
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        if (script != null) page?.evaluate(script)
    }
}
