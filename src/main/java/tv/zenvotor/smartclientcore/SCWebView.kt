/*
 * Creates a hidden WebView on the main thread, loads a bundled HTML page served from app assets,
 * and exposes a JavaScript bridge for calling into that page and listening to its events.
 * initialize only launches the creation on MainScope and returns at once, so webView stays null,
 * and bridge and facadeProxy throw, until that coroutine has run. The page reports readiness by
 * logging "document is ready" to the console, which releases the ready latch. release tears the
 * WebView down once, guarded by webViewCreated.
 */
package tv.zenvotor.smartclientcore

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import tv.zenvotor.smartclientcore.bridge.Bridge
import tv.zenvotor.smartclientcore.bridge.EventListener
import tv.zenvotor.smartclientcore.bridge.URLHandler
import tv.zenvotor.smartclientcore.utils.ApplicationProvider

class SCWebView() {

    /**
     * Set true only after the WebView is configured and loading; release flips it back so teardown
     * runs at most once per creation.
     */
    private val webViewCreated = AtomicBoolean(false)
    private var webView: WebView? = null
    /**
     * A count of one means only the first "document is ready" message matters; later ones leave it
     * at zero.
     */
    val ready = CountDownLatch(1)

    fun initialize(): SCWebView {
        // If ApplicationProvider returns null, webView stays null and ready is never counted down.
        MainScope().launch {
            webView = ApplicationProvider.getApplication()?.let {
                val wv = WebView(it.applicationContext)
                initializeWebView(wv)
            }
        }
        return this
    }

    /**
     * Reads the Bridge stored as a view tag by initBridge; throws whenever webView is null, which
     * includes after release.
     */
    val bridge: Bridge
        get() = webView?.getTag(R.id.bridge) as Bridge?
            ?: throw IllegalStateException("You must call initBridge() before using the Bridge")

    val facadeProxy: FacadeProxy
        get() = webView?.getTag(R.id.facadeProxy) as FacadeProxy?
            ?: throw IllegalStateException("You must call initBridge() before using the Bridge")

    @SuppressLint("SetJavaScriptEnabled")
    private fun initBridge(webView: WebView) {
        val bridge = Bridge()
        // Scripts run in this same WebView, and the null result callback discards their return
        // values.
        bridge.jsEvaluator = { script: String ->
            webView.evaluateJavascript(script, null)
        }

        val facadeProxy = FacadeProxy().apply {
            // Points at this wrapper rather than the raw WebView.
            this.webView = this@SCWebView
        }
        val androidUrlHandler = URLHandler()

        // Tags let the bridge and facadeProxy getters find these objects, and each object is also
        // exposed to page scripts under a global name.
        webView.apply {
            setTag(R.id.bridge, bridge)
            setTag(R.id.facadeProxy, facadeProxy)
            setTag(R.id.androidUrlHandler, androidUrlHandler)

            addJavascriptInterface(bridge.getJavascriptInterface(), "SCCBridge")
            addJavascriptInterface(facadeProxy, FacadeProxy.BRIDGE_NAME)
            addJavascriptInterface(androidUrlHandler, URLHandler.BRIDGE_NAME)
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView(webView: WebView): WebView {
        // Zero-by-zero layout params, so the view is never meant to be visible.
        webView.layoutParams = ViewGroup.LayoutParams(0, 0)

        val assetLoader = WebViewAssetLoader.Builder()
            .setDomain("appassets.vendor.example")
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(webView.context))
            .build()

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.blockNetworkLoads = false
        webSettings.allowFileAccess = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)

        // Appends the library name and version to the default agent, giving "<default agent>
        // smartclientcore-android/<version>".
        webSettings.userAgentString = String.format(
            "%s %s/%s",
            webSettings.userAgentString, "smartclientcore-android", BuildConfig.PRETTY_VERSION
        )

        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                    Log.d(javaClass.simpleName, "shouldInterceptRequest ${request?.url}")
                }
                // A null result means the URL is outside the asset path, so the WebView loads it
                // normally over the network.
                return request?.let { assetLoader.shouldInterceptRequest(it.url) }
            }

            // Older string-based overload with the same asset mapping.
            override fun shouldInterceptRequest(view: WebView?, request: String?): WebResourceResponse? {
                if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                    Log.d(javaClass.simpleName, "shouldInterceptRequest ${Uri.parse(request)}")
                }
                return assetLoader.shouldInterceptRequest(Uri.parse(request))
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                if (consoleMessage.message() == "document is ready") this@SCWebView.ready.countDown()
                if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS) {
                    Log.d("OIS_DEBUG", consoleMessage.message())
                }
                return true
            }
        }

        // Interfaces are added before loadUrl so they already exist when the page's scripts run.
        initBridge(webView)
        webView.loadUrl("https://appassets.vendor.example/assets/index.html")
        webViewCreated.set(true)
        return webView
    }

    fun <T> call(methodName: String, args: Array<Any?>, callback: (T) -> Unit) {
        bridge.call(methodName, *args, callback = callback)
    }

    suspend fun <T> call(methodName: String, args: Array<Any?> = arrayOf()): T? {
        return bridge.call<T?>(methodName, *args)
    }

    fun <T> addEventListener(event: String, call: (T) -> Unit): EventListener<T> {
        return bridge.addEventListener(event, call)
    }


    fun <T> removeEventListeners(event: String?, listener: EventListener<T>) {
        bridge.removeEventListeners(event, listener)
    }

    inline fun <reified T> getJsInterface(): T {
        return bridge.getJsInterface<T>()
    }

    /**
     * getAndSet makes repeated or concurrent calls tear down only once; webView is cleared first
     * so the getters throw afterwards.
     */
    fun release() {
        if (webViewCreated.getAndSet(false)) {
            val wv = webView
            webView = null
            wv?.apply {
                removeJavascriptInterface("SCCBridge")
                loadUrl("about:blank")
                destroy()
            }
        }
    }
}
