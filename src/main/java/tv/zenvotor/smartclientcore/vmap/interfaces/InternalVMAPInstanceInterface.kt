package tv.zenvotor.smartclientcore.vmap.interfaces

import android.webkit.JavascriptInterface
import tv.zenvotor.smartclientcore.Generated
import tv.zenvotor.smartclientcore.GlobalConfig

@Generated
interface InternalVMAPInstanceInterface {
    @JavascriptInterface
    suspend fun setupVMAP(pluginSetup: GlobalConfig): Any?
}
