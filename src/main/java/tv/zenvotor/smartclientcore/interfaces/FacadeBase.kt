package tv.zenvotor.smartclientcore.interfaces

import android.view.View
import android.webkit.JavascriptInterface

import tv.zenvotor.smartclientcore.Generated
import tv.zenvotor.smartclientcore.PLAYER_EVENT_MAP

@Generated
interface FacadeBase {
    @JavascriptInterface
    fun addEventListener(event: PLAYER_EVENT_MAP, callback: () -> Unit)
    @JavascriptInterface
    fun getCurrentContentSource(): ContentSource
    @JavascriptInterface
    fun getCurrentTime(): Double
    @JavascriptInterface
    fun getDuration(): Double
    fun getEnvironmentVars(adBreakType: String): EnvironmentVars
    @JavascriptInterface
    fun getError(): MediaError?
    @JavascriptInterface
    fun getFriendlyObstructions(): Array<FriendlyObstruction>
    @JavascriptInterface
    fun getPlayerElement(): View
    @JavascriptInterface
    fun getPlayerSize(): ElementSize
    @JavascriptInterface
    fun getViewportSize(): ElementSize
    @JavascriptInterface
    fun getVolume(): Double
    @JavascriptInterface
    fun handshakeVersion(apiFacade: String): String
    @JavascriptInterface
    fun isMuted(): Boolean
    @JavascriptInterface
    fun isPaused(): Boolean
    @JavascriptInterface
    suspend fun load(url: String, autoPlay: Boolean = true, disableSeeking: Boolean = true): Boolean
    @JavascriptInterface
    suspend fun lockContent(): ContentSource
    @JavascriptInterface
    fun mute()
    @JavascriptInterface
    fun pause()
    @JavascriptInterface
    fun play()
    @JavascriptInterface
    suspend fun releaseContent(): Boolean
    @JavascriptInterface
    fun removeEventListener(event: PLAYER_EVENT_MAP, callback: () -> Unit)
    @JavascriptInterface
    fun seek(offset: Double)
    @JavascriptInterface
    fun setVolume(volume: Double)
    @JavascriptInterface
    fun unmute()
}
