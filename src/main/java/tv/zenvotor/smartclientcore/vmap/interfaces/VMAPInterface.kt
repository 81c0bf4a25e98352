package tv.zenvotor.smartclientcore.vmap.interfaces

import android.webkit.JavascriptInterface
import tv.zenvotor.smartclientcore.Generated

@Generated
interface VMAPInterface {
    @JavascriptInterface
    suspend fun connectVMAP(jsFacadeInterfaceName: String): Any
}
