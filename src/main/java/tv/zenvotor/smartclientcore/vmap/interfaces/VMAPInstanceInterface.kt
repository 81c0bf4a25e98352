package tv.zenvotor.smartclientcore.vmap.interfaces

import android.webkit.JavascriptInterface
import tv.zenvotor.smartclientcore.Generated
import tv.zenvotor.smartclientcore.GlobalConfig
import tv.zenvotor.smartclientcore.PluginError
import tv.zenvotor.smartclientcore.interfaces.AdSlotAPIInterface

@Generated
interface VMAPInstanceInterface {
    @get:Throws(InterruptedException::class)
    val error: PluginError?

    @JavascriptInterface
    suspend fun setup(pluginSetup: GlobalConfig): Pair<AdPlaylistAPIInterface?, AdSlotAPIInterface?>
}
