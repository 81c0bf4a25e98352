/*
 * Builds a WebView for a non-linear ad resource and stores it in the shared view holder, so that
 * later steps can attach, resize or remove it.
 */
package tv.zenvotor.smartclientcore

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import kotlin.jvm.internal.Ref

internal fun createNonLinearWebView(
    adView: Ref.ObjectRef<View?>,
    adContainer: ViewGroup,
    nonLinearResource: NonLinearResource
) {
    WebView(adContainer.context).apply {
        settings.javaScriptEnabled = true
        settings.allowContentAccess = false
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true
        setVerticalScrollBarEnabled(false)
        setHorizontalScrollBarEnabled(false)
        // HTML markup is wrapped in a zero-margin body and loaded inline. Any other resource type
        // is treated as a URL to load.
        if (nonLinearResource.type == NonLinearResourceType.HTMLResource) {
            loadDataWithBaseURL(
                null,
                "<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\">" +
                        nonLinearResource.resource + "</body>",
                "text/html",
                "UTF-8",
                null
            )
        } else {
            loadUrl(nonLinearResource.resource)
        }
    }.also { nonLinearAdView ->
        adView.element = nonLinearAdView
    }.apply {
        // This turns on contents debugging for every WebView in the process, not only this one.
        if (coreDebug) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }
}
