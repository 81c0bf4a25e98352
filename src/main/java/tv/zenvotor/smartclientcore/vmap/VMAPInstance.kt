/*
 * Connects a native caller to a VMAP core that runs inside an SCWebView and is reached through its
 * bridge. The error getter asks the web view for an error as JSON text and turns it into a
 * PluginError, or returns null when the text is null or empty. The setup method suspends while a
 * coroutine on the main thread installs the facade and calls setupVMAP. It then resumes either
 * with a SetupException or with a new playlist API and slot API. Set facade before calling setup,
 * because the success path needs it.
 */
package tv.zenvotor.smartclientcore.vmap

import android.net.Uri
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonDeserializer

import java.lang.reflect.Modifier

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import tv.zenvotor.smartclientcore.AdSlotAPI
import tv.zenvotor.smartclientcore.GlobalConfig
import tv.zenvotor.smartclientcore.LOG_LEVEL
import tv.zenvotor.smartclientcore.PluginError
import tv.zenvotor.smartclientcore.SCWebView
import tv.zenvotor.smartclientcore.SetupException
import tv.zenvotor.smartclientcore.coreDebug
import tv.zenvotor.smartclientcore.interfaces.AdSlotAPIInterface
import tv.zenvotor.smartclientcore.interfaces.FacadeBase
import tv.zenvotor.smartclientcore.vmap.interfaces.AdPlaylistAPIInterface
import tv.zenvotor.smartclientcore.vmap.interfaces.InternalVMAPInstanceInterface
import tv.zenvotor.smartclientcore.vmap.interfaces.VMAPInstanceInterface

public class VMAPInstance(webView: SCWebView) : VMAPInstanceInterface {

    private val webView: SCWebView
    /**
     * Fetched once from the bridge as a typed JS interface, and every setupVMAP call goes through
     * it.
     */
    private var coreInstance: InternalVMAPInstanceInterface
    /**
     * Set from inside the module. When it is non-null at setup, it goes both to the web view's
     * facade proxy and to the AdSlotAPI built on success.
     */
    internal var facade: FacadeBase? = null

    init {
        this.webView = webView
        this.coreInstance = webView.bridge.getJsInterface<InternalVMAPInstanceInterface>()
    }

    @get:Throws(InterruptedException::class)
    override val error: PluginError?
        get() {

            // Blocks the calling thread until the webView call returns; the bridge takes the call
            // to the main thread itself, so this also works on it.
            return runBlocking {
                var response: String? = null
                val deferredValue = async {
                    // A null or empty reply means no error, so the getter returns null, as the two
                    // null branches below show.
                    response = webView.call("getVMAPInstanceError", arrayOfNulls(0)) as String?
                    if (response?.length ?: 0 > 0) {
                        response?.let {
                            val parsed: Any? = try {
                                // Leaves out static, transient and volatile fields, and builds any
                                // Uri field from its JSON string with Uri.parse.
                                val gson = Gson().newBuilder()
                                    .excludeFieldsWithModifiers(
                                        Modifier.STATIC,
                                        Modifier.TRANSIENT,
                                        Modifier.VOLATILE
                                    )
                                    .registerTypeAdapter(
                                        Uri::class.java,
                                        JsonDeserializer<Uri> { json, _, _ -> Uri.parse(json.asString) }
                                    )
                                    .create()

                                gson.fromJson(it, PluginError::class.java)
                            } catch (e: Throwable) {
                                // Any parse failure reaches the caller of error as a
                                // RuntimeException holding the raw text, without the original
                                // exception as its cause.
                                throw RuntimeException("Failed to parse JSON: $it")
                            }
                            return@async parsed as PluginError
                        }
                        return@async null
                    } else {
                        return@async null
                    }
                }
                deferredValue.await()
            }
        }


    override suspend fun setup(pluginSetup: GlobalConfig): Pair<AdPlaylistAPIInterface, AdSlotAPIInterface> =
        suspendCoroutine { continuation ->

            // Library-level messages are only printed when the level equals JS
            if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                Log.d(javaClass.simpleName, "setup")
            }

            // The shared debug flag is replaced here, so only the logs inside the coroutine use
            // the new value; the log above still used the old one.
            coreDebug = pluginSetup.debug

            // The continuation is resumed from this main-thread coroutine, so the caller stays
            // suspended until exactly one of the resume calls below runs.
            GlobalScope.launch(Dispatchers.Main) {

                facade?.let {
                    if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                        Log.d(javaClass.simpleName, "facade exists, adding interface, $it")
                    }
                    // The facade is put on the proxy before setupVMAP runs.
                    webView.facadeProxy.publisherFacade = it
                }

                val apisOrError = coreInstance.setupVMAP(pluginSetup)

                if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                    Log.d(javaClass.simpleName, "setup completed, returning apis, $apisOrError")
                }


                // Success is detected from the string form, so a null result counts as success
                // because Kotlin prints it as "null". Any other text is parsed as PluginError
                // JSON.
                if (apisOrError.toString() != "null") {

                    if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                        Log.d(javaClass.simpleName, "setup apisOrError was not null, throwing")
                    }

                    val json = apisOrError.toString()
                    val parsed: Any? = try {
                        // Uses the same Gson settings as the error getter.
                        Gson().newBuilder()
                            .excludeFieldsWithModifiers(
                                Modifier.STATIC,
                                Modifier.TRANSIENT,
                                Modifier.VOLATILE
                            )
                            .registerTypeAdapter(
                                Uri::class.java,
                                JsonDeserializer<Uri> { element, _, _ -> Uri.parse(element.asString) }
                            )
                            .create()
                            .fromJson(
                                json,
                                PluginError::class.java
                            )!!
                    } catch (e: Throwable) {
                        // The original exception is kept as the cause. Returning from launch here
                        // keeps the continuation from being resumed a second time below.
                        return@launch continuation.resumeWithException(RuntimeException("Failed to parse JSON: $json", e))
                    }

                    // A setup error reaches the suspended caller as SetupException wrapping the
                    // parsed PluginError; text that is none reaches it as the parse failure.
                    continuation.resumeWithException(SetupException(parsed as PluginError))
                } else {

                    if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                        Log.d(javaClass.simpleName, "setup apisOrError was null string, continue normally")
                    }

                    // Shares the web view and the facade with this instance; the non-null
                    // assertion needs facade to have been set before setup was called.
                    val adSlotAPI = AdSlotAPI(webView, facade!!, pluginSetup)

                    // The playlist API wraps this same slot API, so both halves of the returned
                    // pair work on one slot instance.
                    val adPlaylistAPI = AdPlaylistAPI(webView, adSlotAPI)

                    continuation.resume(Pair(adPlaylistAPI, adSlotAPI))
                }
            }
        }
}
