package tv.zenvotor.smartclientcore.interfaces

import android.webkit.JavascriptInterface

import tv.zenvotor.smartclientcore.Generated

@Generated
internal interface CoreInterface {
  @JavascriptInterface
  suspend fun connect(jsFacadeInterfaceName: String): Any
}
