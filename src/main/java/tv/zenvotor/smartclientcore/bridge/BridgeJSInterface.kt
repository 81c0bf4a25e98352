/*
 * Declares two methods, each taking a string, that WebView JavaScript can call.
 */
package tv.zenvotor.smartclientcore.bridge

import android.webkit.JavascriptInterface

internal interface BridgeJSInterface {
  @JavascriptInterface
  fun sendEvent(jsonStr: String)

  @JavascriptInterface
  fun makeCallback(jsonStr: String)
}
