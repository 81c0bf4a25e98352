package tv.zenvotor.smartclientcore.vmap.interfaces

import android.webkit.JavascriptInterface
import tv.zenvotor.smartclientcore.Generated
import tv.zenvotor.smartclientcore.InitException
import tv.zenvotor.smartclientcore.PluginError
import tv.zenvotor.smartclientcore.bridge.EventListener
import tv.zenvotor.smartclientcore.interfaces.AdEvent
import tv.zenvotor.smartclientcore.vmap.EVENT

@Generated
interface AdPlaylistAPIInterface {
    @get:Throws(InterruptedException::class)
    val error: PluginError?
    @get:Throws(InterruptedException::class)
    val rawVMAP: String?

    @JavascriptInterface
    @Throws(InitException::class)
    suspend fun initAdPlaylist(playlistSpecs: AdBreakPositionSetup, vastMacros: VASTMacros)

    @JavascriptInterface
    fun startAdPlaylist()

    @JavascriptInterface
    fun stopAdPlaylist()

    @JavascriptInterface
    fun addEventListener(event: EVENT, call: (AdEvent) -> Unit): EventListener<AdEvent>

    @JavascriptInterface
    fun removeEventListener(event: EVENT, listener: EventListener<AdEvent>)
}
