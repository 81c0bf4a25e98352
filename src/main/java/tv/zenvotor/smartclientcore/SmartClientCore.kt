/*
 * Starts one web-view-backed core when the class loads and connects callers to it. The companion's
 * connect waits for that view to report ready. Then, on the main thread, it builds a CoreInstance
 * bound to the caller's facade and asks the script side to connect. The reply becomes either that
 * instance or a ConnectException. The error property reads the latest script-side error through
 * the same view.
 */
package tv.zenvotor.smartclientcore

import android.util.Log
import com.iab.omid.library.smartcliptv.Omid
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import tv.zenvotor.smartclientcore.bridge.toObject
import tv.zenvotor.smartclientcore.interfaces.CoreInstanceInterface
import tv.zenvotor.smartclientcore.interfaces.CoreInterface
import tv.zenvotor.smartclientcore.interfaces.FacadeBase
import tv.zenvotor.smartclientcore.interfaces.MediaError

@Suppress("unused")
class SmartClientCore {

    companion object {
        val facadeVersion: String by lazy { "3.2" }
        fun getSupportedFacadeVersions(): Array<String>{ return arrayOf("3.1", "3.2") }
        val omsdkVersion: String
            get() = Omid.getVersion()
        const val version = "6.4.6"
        const val sdkVersion = "3.2.2-1"
        /**
         * Created once when the companion initializes, so every connect call and every error read
         * goes through this single SCWebView.
         */
        internal val core = SmartClientCore()
        val error: MediaError?
            get() {
                var err: MediaError? = null
                // An empty string or a non-string reply leaves err null, and err only holds a
                // value if this callback has run before call returns.
                core.webView.call<Any?>("getError", arrayOf()) { err = (it as? String)?.takeIf { s -> s.isNotEmpty() }?.toObject<MediaError>() }
                return err
            }

        /**
         * The timeout is converted to milliseconds, so 15 seconds becomes 15000. If block has not
         * resumed the continuation by then, withTimeout throws a TimeoutCancellationException.
         */
        private suspend inline fun <T> suspendCoroutineWithTimeout(timeout: Long, unit: TimeUnit, crossinline block: (CancellableContinuation<T>) -> Unit) =
            withTimeout(unit.toMillis(timeout)) {
                suspendCancellableCoroutine(block = block)
            }

        suspend fun connect(facade: FacadeBase?): CoreInstanceInterface {
            val timeout = 15L
            val unit = TimeUnit.SECONDS
            return suspendCoroutineWithTimeout<CoreInstanceInterface>(timeout, unit) { continuation ->
                if (core.webView.ready.await(timeout, unit)) {
                    if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                        Log.d(javaClass.simpleName, "webView ready")
                    }
                    MainScope().launch {
                        val instance = CoreInstance(core.webView)
                        instance.facade = facade
                        val coreInterface = core.webView.bridge.getJsInterface<CoreInterface>()
                        // The string "androidFacade" is the name handed to the script side, and
                        // the reply is checked below by its text form.
                        val instanceOrError = coreInterface.connect("androidFacade")

                        // A "null" result means success; anything else is a serialized PluginError
                        if (instanceOrError.toString() != "null") {
                            if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                                Log.d(javaClass.simpleName, "connect instanceOrError was not null, throwing $instanceOrError")
                            }
                            continuation.resumeWithException(
                                ConnectException(instanceOrError.toString().toObject<PluginError>())
                            )
                        } else {
                            if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                                Log.d(javaClass.simpleName, "connect instanceOrError was null string, continue normally")
                            }
                            continuation.resume(instance)
                        }
                    }
                }
            }
        }
    }

    @JvmField
    internal var webView: SCWebView

    init {
        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
            Log.d(javaClass.simpleName, "init")
        }
        // The view is built and initialized during construction, which happens when the companion
        // creates core.
        webView = SCWebView()
            .initialize()
        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
            Log.d(javaClass.simpleName, "init done, $webView")
        }
    }
}
