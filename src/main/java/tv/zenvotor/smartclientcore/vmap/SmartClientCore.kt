/*
 * Starts one shared web view for the VMAP core and connects a caller's facade to its JavaScript
 * side. The companion creates the single core instance on first access, and its constructor blocks
 * until the web view is initialized. connect waits for the web view to report ready, then on the
 * main thread builds a VMAPInstance holding the facade and asks the JS interface to connect. The
 * reply either resumes the caller with that instance or fails it with an error parsed from JSON,
 * and the whole call is bounded by a 15 second timeout.
 */
package tv.zenvotor.smartclientcore.vmap

import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonDeserializer
import com.iab.omid.library.smartcliptv.Omid
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import tv.zenvotor.smartclientcore.ConnectException
import tv.zenvotor.smartclientcore.LOG_LEVEL
import tv.zenvotor.smartclientcore.PluginError
import tv.zenvotor.smartclientcore.SCWebView
import tv.zenvotor.smartclientcore.coreDebug
import tv.zenvotor.smartclientcore.interfaces.FacadeBase
import tv.zenvotor.smartclientcore.vmap.interfaces.VMAPInstanceInterface
import tv.zenvotor.smartclientcore.vmap.interfaces.VMAPInterface

class SmartClientCore {

  internal lateinit var webView: SCWebView

  init {
    if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
      Log.d(javaClass.simpleName, "vmap init")
    }
    // Blocks the constructing thread until initialize returns, so webView is always set once the
    // constructor finishes and connect can read it.
    runBlocking {
      webView = SCWebView().initialize()
    }
    if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
      Log.d(javaClass.simpleName, "vmap init done, $webView")
    }
  }

  companion object Core {
    const val sdkVersion = "3.2.2-1"
    const val version = "6.4.6 (VMAP 0.4 Beta)"

    /**
     * Created when the companion is first used, so that first access pays for the blocking web
     * view setup; every connect shares this one web view.
     */
    internal val core = SmartClientCore()

    val omsdkVersion: String get() = Omid.getVersion()

    val facadeVersion: String by lazy {
      "3.2"
    }

    val supportedFacadeVersions: Array<String> get() = arrayOf("3.1", "3.2")

    /**
     * If block never resumes the continuation, withTimeout cancels it and throws a
     * TimeoutCancellationException; for example, 15 seconds becomes 15000 ms.
     */
    private suspend inline fun <T> suspendCoroutineWithTimeout(
            timeout: Long,
            unit: TimeUnit,
            crossinline block: (Continuation<T>) -> Unit
    ): T =
            withTimeout(unit.toMillis(timeout)) {
              suspendCancellableCoroutine(block)
            }

    // Parses the JSON error returned by the JS side; fails with a RuntimeException if it can't be parsed
    private fun pluginErrorFromJson(json: String): PluginError {
      val result = runCatching {
        Gson().newBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE)
                .registerTypeAdapter(Uri::class.java, JsonDeserializer<Uri> { element, _, _ -> Uri.parse(element.asString) })
                .create()
                .fromJson(json, PluginError::class.java)
      }
      if (result.exceptionOrNull() != null) {
        throw RuntimeException("Failed to parse JSON: $json")
      }
      return result.getOrNull() as PluginError
    }

    suspend fun connect(facade: FacadeBase): VMAPInstanceInterface {
      return suspendCoroutineWithTimeout(15, TimeUnit.SECONDS) { cont ->
        if (core.webView.ready.await(15, TimeUnit.SECONDS)) {
          // MainScope runs on the main dispatcher, so the instance is built and the JS bridge is
          // called on the main thread.
          MainScope().launch {
            val instance = VMAPInstance(core.webView)
            instance.facade = facade
            val inter: VMAPInterface = core.webView.bridge.getJsInterface<VMAPInterface>()

            inter.connectVMAP("androidFacade").also {
              // The JS side answers with the string "null" on success, otherwise with a PluginError as JSON; other text
              // fails the connect with the parse failure
              if (it.toString() != "null") {
                if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                  Log.d(javaClass.simpleName, "connect instanceOrError was not null, throwing ${pluginErrorFromJson(it.toString())}")
                }
                cont.resumeWithException(runCatching { ConnectException(pluginErrorFromJson(it.toString())) }.getOrElse { e -> e })

              } else {
                if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                  Log.d(javaClass.simpleName, "connect instanceOrError was null string, continue normally")
                }
                cont.resume(instance)
              }
            }
          }
        }
      }
    }
  }
}
