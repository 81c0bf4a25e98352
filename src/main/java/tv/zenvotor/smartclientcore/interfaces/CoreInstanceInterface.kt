package tv.zenvotor.smartclientcore.interfaces

import android.webkit.JavascriptInterface

import tv.zenvotor.smartclientcore.Generated
import tv.zenvotor.smartclientcore.GlobalConfig

@Generated
interface CoreInstanceInterface {
  @JavascriptInterface
  suspend fun setup(pluginSetup: GlobalConfig): AdSlotAPIInterface
}
