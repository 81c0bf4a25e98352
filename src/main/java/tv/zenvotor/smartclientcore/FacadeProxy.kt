/*
 * Connects JavaScript calls from a WebView to a publisher-supplied FacadeBase. Load, lock and
 * release work as promises. They run on a private single-thread coroutine scope, call the facade
 * on the main thread, and answer the page through webView.call with the token the page sent.
 * Getters and player controls block the calling bridge thread until the main thread has run the
 * facade call, then return the result directly, with objects serialized by toJSON. Both
 * publisherFacade and webView must be assigned before the page calls in, since every method
 * dereferences them without a check.
 */
package tv.zenvotor.smartclientcore

import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import tv.zenvotor.smartclientcore.interfaces.ContentSource
import tv.zenvotor.smartclientcore.interfaces.FacadeBase
import tv.zenvotor.smartclientcore.interfaces.FriendlyObstruction

class FacadeProxy {
    var publisherFacade: FacadeBase? = null

    lateinit var webView : SCWebView

    /**
     * Every promise reply and event callback is sent from this one thread, so no two webView.call
     * replies run at the same time.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    internal val facadeScope = CoroutineScope(dispatcher)

    /**
     * Keyed by event, so registering the same event again replaces the earlier entry.
     */
    internal val eventCallbackMap : MutableMap<PLAYER_EVENT_MAP, () -> Any> by lazy { mutableMapOf() }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun release() {
        // Cancels pending load, lock, release and event replies, so none reach the WebView after
        // destroy, and ends the dispatcher's thread.
        facadeScope.cancel()
        dispatcher.close()
    }

    @JavascriptInterface
    fun handshakeVersion(apiFacade: String) : String {
        // Runs directly on the JavaScript bridge thread, unlike the getters below that switch to
        // the main thread.
        return publisherFacade!!.handshakeVersion(apiFacade)

    }

    @JavascriptInterface
    fun load(url: String, autoPlay: Boolean, disableSeeking: Boolean, callbackRand: String) = facadeScope.launch {
        // Content is always requested over https
        val fixedUrl = Uri.parse(url).buildUpon().scheme("https").build()
        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
            Log.d(this.javaClass.simpleName, "load: " + url + " and " + fixedUrl)
        }
        // The facade runs on the main thread while this coroutine suspends, leaving the bridge
        // thread free for other replies.
        val loaded = async(Dispatchers.Main) {
            publisherFacade!!.load(fixedUrl.toString(), autoPlay, disableSeeking)
        }

        if (loaded.await()) {
            // The page's callbackRand is echoed back so it can settle the promise that started
            // this load.
            webView.call<Any>("callLoadPromise", arrayOf(callbackRand, "success"))
        }else{
            webView.call<Any>("callLoadPromise", arrayOf(callbackRand, "failure"))
        }
    }

    @JavascriptInterface
    fun addEventListener(eventString: String) {
        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
            Log.d(javaClass.simpleName, "addEventListener "+eventString)
        }

        // A name that matches no PLAYER_EVENT_MAP entry is ignored, with no error sent back to the
        // page.
        PLAYER_EVENT_MAP
            .values()
            .firstOrNull { it.eventName == eventString }
            ?.let { playerEvent ->

                fun performCallback() {
                    if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                        Log.d(javaClass.simpleName, "callback for "+playerEvent.eventName)
                    }

                    // The facade may fire from any thread, so the reply is moved onto facadeScope.
                    // Once release has cancelled the scope, a new launch there does not run.
                    facadeScope.launch() {
                        webView.call<Any>("callEventListener",  arrayOf(playerEvent.eventName))
                    }
                }

                eventCallbackMap[playerEvent] = ::performCallback

                publisherFacade!!.addEventListener(playerEvent) {
                    performCallback()
                }
            }
    }

    @JavascriptInterface
    fun removeEventListener(eventString: String) {
        PLAYER_EVENT_MAP
            .values()
            .firstOrNull { it.eventName == eventString }
            ?.let { playerEvent ->
                publisherFacade!!.removeEventListener(playerEvent) {}
            }

    }

    @JavascriptInterface
    fun getCurrentContentSource(): String = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.getCurrentContentSource().toJSON()
    }

    @JavascriptInterface
    fun lockContent(callbackRand: String) = facadeScope.launch {
        val value: ContentSource? = async(Dispatchers.Main) {
            publisherFacade!!.lockContent()
        }.await()

        // A null ContentSource counts as failure and is sent with an empty string where the JSON
        // would go.
        if (value == null) {
            webView.call<Any>("callLockPromise", arrayOf(callbackRand, "failure", ""))
        }else{
            webView.call<Any>("callLockPromise", arrayOf(callbackRand, "success", value.toJSON()))
        }
    }

    @JavascriptInterface
    fun releaseContent(callbackRand: String) = facadeScope.launch {
        // Same pattern as load: the facade answers on the main thread, and the reply goes out from
        // facadeScope.
        val released = async(Dispatchers.Main) {
            publisherFacade!!.releaseContent()
        }

        if (released.await()) {
            webView.call<Any>("callReleasePromise", arrayOf(callbackRand, "success"))
        }else{
            webView.call<Any>("callReleasePromise", arrayOf(callbackRand, "failure"))
        }
    }

    @JavascriptInterface
    fun getCurrentTime() = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.getCurrentTime()
    }

    @JavascriptInterface
    fun getDuration() = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.getDuration()
    }

    @JavascriptInterface
    fun getPlayerSize(): String = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.getPlayerSize().toJSON()
    }

    @JavascriptInterface
    fun getViewportSize():String = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.getViewportSize().toJSON()
    }

    @JavascriptInterface
    fun setVolume(volume: Double) = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.setVolume(volume)
    }

    @JavascriptInterface
    fun getVolume() = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.getVolume()
    }

    @JavascriptInterface
    fun isMuted() = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.isMuted()
    }

    @JavascriptInterface
    fun mute() = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.mute()
    }

    @JavascriptInterface
    fun unmute() = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.unmute()
    }

    @JavascriptInterface
    fun isPaused() = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.isPaused()
    }

    @JavascriptInterface
    fun pause() = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.pause()
    }

    @JavascriptInterface
    fun play() = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.play()
    }

    @JavascriptInterface
    fun seek(offset: Double) = runBlocking(Dispatchers.Main.immediate) {
        publisherFacade!!.seek(offset)
    }

    @JavascriptInterface
    fun getError(): String = runBlocking(Dispatchers.Main.immediate) {
        // A missing error is sent as the text "null", so the page parses it as JSON null.
        publisherFacade!!.getError()?.toJSON() ?: "null"
    }

    @JavascriptInterface
    fun getFriendlyObstructions(): Array<FriendlyObstruction> {
        // The array is returned as is, not passed through toJSON like the other objects.
        return publisherFacade!!.getFriendlyObstructions()
    }

    @JavascriptInterface
    fun getEnvironmentVars(adBreakType: String) : String {
        // adBreakType is passed through unchanged, and the facade's result is serialized for the
        // page.
        return publisherFacade!!.getEnvironmentVars(adBreakType).toJSON()
    }

    companion object {
        const val BRIDGE_NAME = "FacadeBridge"
    }

}

/**
 * Returns the enum entry whose mapped value equals [value], or null if none matches.
 */
inline fun <reified T, V> ((T) -> V).find(value: V): T? where T : Enum<T> {
    // Entries are checked in declaration order, so when two map to the same value the first one
    // wins. For example, a lambda { e: T -> e.name }.find("A") returns the entry named A, or null
    // if there is none.
    return enumValues<T>().firstOrNull { this(it) == value }
}
