/*
 * Runs a synchronous HTTP GET for a URL passed from WebView JavaScript, following redirects
 * without caching, and returns the result as a JSON-encoded Response. Statuses 400 to 599 put the
 * error body in the error field; any other status puts the body in xml.
 */
package tv.zenvotor.smartclientcore.bridge

import android.util.Log
import android.webkit.JavascriptInterface

import java.net.HttpURLConnection
import java.net.URL

import javax.net.ssl.SSLPeerUnverifiedException

import tv.zenvotor.smartclientcore.LOG_LEVEL
import tv.zenvotor.smartclientcore.coreDebug

class URLHandler {
  companion object {
    const val BRIDGE_NAME = "AndroidUrlHandler"
  }

  @JavascriptInterface
  fun get(url: String): String {
    if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
      Log.d("AndroidURLHandler", "fetching $url")
    }
    val conn = URL(url).openConnection() as HttpURLConnection
    conn.requestMethod = "GET"
    conn.doOutput = false
    conn.useCaches = false
    conn.instanceFollowRedirects = true

    return try {
      // Reading responseCode sends the request. Failures other than SSLPeerUnverifiedException
      // propagate out of get; that one becomes a Response error below.
      if (conn.responseCode in 400..599) {
        val error = conn.errorStream.bufferedReader().use { it.readText() }
        if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS) {
          Log.d("AndroidURLHandler", "response was between 400 and 599 and got $error")
        }
        Response(error = error).toJSON()
      } else {
        val xml = conn.inputStream.bufferedReader().use { it.readText() }
        if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS) {
          Log.d("AndroidURLHandler", "response was ok ${conn.responseCode}")
        }
        Response(xml = xml).toJSON()
      }
    } catch (e: SSLPeerUnverifiedException) {
      Response(error = e.message).toJSON()
    }
  }

}
