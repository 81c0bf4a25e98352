/*
 * Lets native code drive and query an ad slot whose logic runs as script inside an SCWebView.
 * Getters ask the web view for a value by method name, decode the JSON reply with Gson on a
 * private thread pool and hand back a Deferred. Commands go straight to the bridge interface.
 * initAdSlot suspends until the script replies, after first stopping any previous OMID session and
 * detaching the previous slot's listeners. Slot listeners are kept per event so one cleanup can
 * detach them all, and OMSDK measurement follows the slot's skip, finish, error and complete
 * events when OMSDK was created and ad verification is enabled.
 */
package tv.zenvotor.smartclientcore

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.JsonDeserializer
import com.google.gson.annotations.SerializedName
import com.iab.omid.library.smartcliptv.adsession.media.PlayerState
import java.lang.reflect.Modifier
import java.net.URL
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.zenvotor.smartclientcore.bridge.EventListener
import tv.zenvotor.smartclientcore.interfaces.AdBreak
import tv.zenvotor.smartclientcore.interfaces.AdEvent
import tv.zenvotor.smartclientcore.interfaces.AdSlotAPIInterface
import tv.zenvotor.smartclientcore.interfaces.ElementSize
import tv.zenvotor.smartclientcore.interfaces.EnvironmentVars
import tv.zenvotor.smartclientcore.interfaces.FacadeBase
import tv.zenvotor.smartclientcore.interfaces.internal.InternalAdSlotAPIInterface
import tv.zenvotor.smartclientcore.utils.toURL

/**
 * apiInterface defaults to the bridge's JS interface for InternalAdSlotAPIInterface, so a caller
 * can pass another implementation in its place.
 */
class AdSlotAPI(
    internal val webView: SCWebView,
    internal val facadeBase: FacadeBase,
    internal val config: GlobalConfig = GlobalConfig(),
    private val apiInterface: InternalAdSlotAPIInterface = webView.bridge.getJsInterface<InternalAdSlotAPIInterface>()
) : AdSlotAPIInterface {

    /**
     * Every async getter and click-through runs here, keeping web view calls and Gson parsing off
     * the caller's thread; cancelling adSlotApiScope in dispose cancels their pending jobs.
     */
    private val adSlotApiDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()
    private val adSlotApiScope = CoroutineScope(adSlotApiDispatcher)

    /**
     * Keyed by event, so a second addSlotEventListener for the same event overwrites the stored
     * handle, and cleanup removes only the handle the map still holds.
     */
    private val slotEventListenerIndices = mutableMapOf<EVENT, EventListener<AdEvent>>()

    /**
     * Stays null when OMSDK construction threw; every OMID step is guarded by omsdk?.run or an
     * omsdk check, so measurement is then skipped.
     */
    internal var omsdk: OMSDK? = null

    init {
        // Any Throwable is caught, errors included, so a failing measurement library does not stop
        // the ad slot API from being created.
        try {
            omsdk = OMSDK()
        } catch (exception: Throwable) {
            debug(LOG_LEVEL.LIBRARY, javaClass.simpleName) { "ERROR OMSDK: " + exception.message }
        }
        omsdk?.run {
            debug(LOG_LEVEL.LIBRARY, this@AdSlotAPI.javaClass.simpleName) { "OMSDK initialized " + version }
        }
    }

    // Debug output is only written for JS-level messages while core debugging is enabled.
    private inline fun debug(level: LOG_LEVEL, tag: String, message: () -> String) {
        if (coreDebug && level == LOG_LEVEL.JS) {
            Log.d(tag, message())
        }
    }

    override val ad: Deferred<PublicAd?>
        get() {
        // Each read of this property starts a new request rather than reusing one. The result is
        // null when the script returns null or an empty string; otherwise the JSON is decoded into
        // PublicAd, and a parse failure makes await throw a RuntimeException that carries the
        // JSON.
        return adSlotApiScope.async {
            val reply =
                webView.call<Any>("getAd", arrayOf()) ?: return@async null
            if (reply.toString().isEmpty()) return@async null
            val json = reply.toString()
            return@async runCatching {
                // Static, transient and volatile fields are skipped, and Uri fields are built from
                // their JSON string with Uri.parse.
                Gson().newBuilder()
                    .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE)
                    .registerTypeAdapter(Uri::class.java, JsonDeserializer<Uri> { element, _, _ -> Uri.parse(element.asString) })
                    .create()
                    .fromJson(json, PublicAd::class.java)
            }.getOrElse { throw RuntimeException("Failed to parse JSON: $json") } as PublicAd
        }
    }

    /**
     * Follows the same request-and-decode steps as ad, against the script's getAdBreak, and yields
     * ParsedAdBreak.
     */
    internal fun getAdBreak(): Deferred<ParsedAdBreak?> {
        return adSlotApiScope.async {
            val reply =
                webView.call<Any>("getAdBreak", arrayOf()) ?: return@async null
            if (reply.toString().isEmpty()) return@async null
            val json = reply.toString()
            return@async runCatching {
                Gson().newBuilder()
                    .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE)
                    .registerTypeAdapter(Uri::class.java, JsonDeserializer<Uri> { element, _, _ -> Uri.parse(element.asString) })
                    .create()
                    .fromJson(json, ParsedAdBreak::class.java)
            }.getOrElse { throw RuntimeException("Failed to parse JSON: $json") } as ParsedAdBreak
        }
    }

    /**
     * Follows the same request-and-decode steps as ad, against getAdSlot, and yields PublicAdSlot.
     */
    override val adSlot: Deferred<PublicAdSlot?>
        get() {
        return adSlotApiScope.async {
            val reply =
                webView.call<Any>("getAdSlot", arrayOf()) ?: return@async null
            if (reply.toString().isEmpty()) return@async null
            val json = reply.toString()
            return@async runCatching {
                Gson().newBuilder()
                    .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE)
                    .registerTypeAdapter(Uri::class.java, JsonDeserializer<Uri> { element, _, _ -> Uri.parse(element.asString) })
                    .create()
                    .fromJson(json, PublicAdSlot::class.java)
            }.getOrElse { throw RuntimeException("Failed to parse JSON: $json") } as PublicAdSlot
        }
    }

    /**
     * Reads getAPIError; an empty or null reply means there is no error and gives null.
     */
    override val error: Deferred<AdError?>
        get() {
        return adSlotApiScope.async {
            val reply =
                webView.call<Any>("getAPIError", arrayOf()) ?: return@async null
            if (reply.toString().isEmpty()) return@async null
            val json = reply.toString()
            return@async runCatching {
                Gson().newBuilder()
                    .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE)
                    .registerTypeAdapter(Uri::class.java, JsonDeserializer<Uri> { element, _, _ -> Uri.parse(element.asString) })
                    .create()
                    .fromJson(json, AdError::class.java)
            }.getOrElse { throw RuntimeException("Failed to parse JSON: $json") } as AdError
        }
    }

    /**
     * Returns the reply text without parsing; an empty string is reported as null.
     */
    override val rawXML: Deferred<String?>
        get() {
        return adSlotApiScope.async {
            val reply =
                webView.call<Any>("getRawXML", arrayOf()) ?: return@async null
            if (reply.toString().isEmpty()) return@async null
            return@async reply.toString()
        }
    }

    internal fun stopOMIDSession() {
        omsdk?.run {
            try {
                // stopSession is posted to the main looper, so this can be called from listener
                // callbacks or pool threads. It runs later, so an exception thrown inside
                // stopSession is not caught here.
                Handler(Looper.getMainLooper()).post {
                    omsdk!!.stopSession(this@AdSlotAPI)
                }
            } catch (exception: IllegalStateException) {
                debug(LOG_LEVEL.LIBRARY, this@AdSlotAPI.javaClass.simpleName) { "OMSDK::stopSession session error: $exception" }
            }
        }
    }

    override fun dispose() {
        // Once the scope is cancelled, later getters and click-throughs return Deferreds that are
        // already cancelled, and awaiting them throws CancellationException.
        adSlotApiScope.cancel()

        stopOMIDSession()

        apiInterface.dispose()
    }

    /**
     * Registered as a slot listener, so the next cleanup drops it. When ON_NONLINEAR_DETECTED
     * fires, setupNonlinearAd runs on the pool with the given container.
     */
    private fun setupNonlinear(adContainer: ViewGroup) {
        addSlotEventListener(EVENT.ON_NONLINEAR_DETECTED) {
            debug(LOG_LEVEL.LIBRARY, javaClass.simpleName) { "non linear detected!" }
            adSlotApiScope.launch {
                this@AdSlotAPI.setupNonlinearAd(this, adContainer)
            }
        }
    }

    /**
     * The old session is stopped and the old slot listeners are removed before the nonlinear
     * listener is added, so that cleanup cannot remove the new listener. The caller resumes only
     * when the script's reply arrives.
     */
    override suspend fun <T> initAdSlot(ab: AdBreak<T>, environmentVars: EnvironmentVars) = suspendCoroutine<Unit> { continuation ->
        debug(LOG_LEVEL.LIBRARY, javaClass.simpleName) { "initAdSlot $ab and $environmentVars" }

        stopOMIDSession()

        cleanupSlotEventListeners()

        // Only NON_LINEAR breaks that have a container get the detection listener; without a
        // container nothing is registered, and init still goes ahead.
        if (ab.type == AdLinearityType.NON_LINEAR) {
            debug(LOG_LEVEL.LIBRARY, javaClass.simpleName) { "setup nonlinear with ${environmentVars.adContainer}" }
            environmentVars.adContainer?.let { setupNonlinear(it) }
        }

        adSlotApiScope.launch {
            // The container is a ViewGroup and stays on the native side for setupNonlinear, so the
            // copy sent to the script carries null in its place.
            val reply = apiInterface.internal_initAdSlot(ab, environmentVars.copy(adContainer = null))

            debug(LOG_LEVEL.LIBRARY, javaClass.simpleName) { "initAdSlot $reply" }

            // Only the exact string "OK" counts as success. Any other reply is read as a
            // PluginError JSON and resumes the caller with an InitException, or with the parse
            // failure when it is none.
            if (reply == "OK") {
                continuation.resume(Unit)
            } else {
                val json = reply.toString()
                // The !! makes a null decode count as a parse failure, so the caller gets the
                // RuntimeException path rather than an InitException.
                val err = runCatching {
                    Gson().newBuilder()
                        .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE)
                        .registerTypeAdapter(Uri::class.java, JsonDeserializer<Uri> { element, _, _ -> Uri.parse(element.asString) })
                        .create()
                        .fromJson(json, PluginError::class.java)!!
                }.getOrElse { return@launch continuation.resumeWithException(RuntimeException("Failed to parse JSON: $json", it)) }
                continuation.resumeWithException(InitException(err))
            }
        }
    }

    /**
     * The handle returned by the web view is stored under the event so that slot teardown can
     * remove it later.
     */
    internal fun addSlotEventListener(event: EVENT, block: (AdEvent) -> Unit) {
        debug(LOG_LEVEL.LIBRARY, javaClass.simpleName) { "adding slot listener $event" }
        slotEventListenerIndices[event] = addEventListener(event, block)
    }

    /**
     * Also runs from inside the ON_AD_SLOT_COMPLETE callback, which then removes its own listener.
     * Clearing afterwards leaves the map empty for the next slot.
     */
    internal fun cleanupSlotEventListeners() {
        slotEventListenerIndices.forEach {
            debug(LOG_LEVEL.LIBRARY, javaClass.simpleName) { "OMSDK: removing slot listeners ${it.key} and ${it.value}" }
            removeEventListener(it.key, it.value)
        }
        slotEventListenerIndices.clear()
    }

    internal fun startListenForOMID() {
        // The check is repeated here so direct callers also respect a disabled adVerification
        // setting, not only startAdSlot.
        if (config.adVerification.disabled) {
            debug(LOG_LEVEL.JS, "OMSDK") { "didn't start to listen for OMID because adVerification is disabled" }
            return
        }

        // Listeners are added only when OMSDK exists. Skip, finish and error each stop the
        // session; slot completion also detaches every slot listener, these included.
        omsdk?.run {
            addSlotEventListener(EVENT.ON_VERIFICATION_DETECTED) {
                adSlotApiScope.launch {
                    startListenForOMIDBlock(this@AdSlotAPI)
                }
            }
            addSlotEventListener(EVENT.ON_AD_SKIPPED) {
                stopOMIDSession()
            }
            addSlotEventListener(EVENT.ON_AD_FINISHED) {
                stopOMIDSession()
            }
            addSlotEventListener(EVENT.ON_AD_ERROR) {
                stopOMIDSession()
            }
            addSlotEventListener(EVENT.ON_AD_SLOT_COMPLETE) {
                debug(LOG_LEVEL.LIBRARY, this@AdSlotAPI.javaClass.simpleName) { "ad slot finished" }
                cleanupSlotEventListeners()
                stopOMIDSession()
            }
        }
    }

    /**
     * OMID listeners are registered before the script is told to start, so they are already in
     * place when the script emits slot events.
     */
    override fun startAdSlot() {
        debug(LOG_LEVEL.LIBRARY, javaClass.simpleName) { "startAdSlot" }

        if (!config.adVerification.disabled) {
            startListenForOMID()
        }

        apiInterface.startAdSlot()
    }

    /**
     * The script is stopped first; listeners are then detached and measurement is stopped.
     */
    override fun stopAdSlot() {
        debug(LOG_LEVEL.LIBRARY, javaClass.simpleName) { "stopAdSlot" }

        apiInterface.stopAdSlot()
        cleanupSlotEventListeners()
        stopOMIDSession()
    }

    override fun skipAd() {
        apiInterface.skipAd()
    }

    override fun resize(size: ElementSize) {
        omsdk?.run {
            // Friendly obstructions are rebuilt from the facade on every resize: all are removed,
            // then the current list is added back.
            val obstructions = facadeBase.getFriendlyObstructions()
            omsdk!!.adSession.removeAllFriendlyObstructions()
            obstructions.forEach {
                omsdk!!.adSession.addFriendlyObstruction(it.view, it.purpose, null)
            }
            // Only a viewMode of exactly "fullScreen" reports FULLSCREEN; any other value, for
            // example "normal", reports NORMAL.
            if (size.viewMode == "fullScreen") {
                omsdk!!.mediaEvents.playerStateChange(PlayerState.FULLSCREEN)
            } else {
                omsdk!!.mediaEvents.playerStateChange(PlayerState.NORMAL)
            }
        }
        return apiInterface.resize(size)
    }

    override fun clickThrough(playerHandles: Boolean): Deferred<URL?> {
        return adSlotApiScope.async {
            // The click interaction is recorded on the main thread before the script is asked;
            // immediate skips a re-dispatch when the code is already on the main thread. A null
            // script reply gives a null URL.
            withContext(Dispatchers.Main.immediate) {
                clickThroughInteraction(this@AdSlotAPI)
            }

            val reply = apiInterface.internal_clickThrough(playerHandles) ?: return@async null
            return@async reply.toString().toURL()
        }
    }

    override fun iconClickThrough(iconProgram: String, playerHandles: Boolean): Deferred<URL?> {
        return adSlotApiScope.async {
            // Unlike clickThrough, this records no OMID interaction and simply converts the
            // script's reply to a URL.
            val reply = apiInterface.internal_iconClickThrough(iconProgram, playerHandles) ?: return@async null
            return@async reply.toString().toURL()
        }
    }

    override fun iconView(iconProgram: String) {
        return apiInterface.iconView(iconProgram)
    }

    override fun verificationNotExecuted(vendor: Any?, reason: Any?) {
        return apiInterface.verificationNotExecuted(vendor, reason)
    }

    override fun companionView(companionId: String) {
        return apiInterface.companionView(companionId)
    }

    /**
     * Asks the script for the companion's click-through target; a null reply gives a null URL.
     */
    override fun companionClickThrough(companionId: String, playerHandles: Boolean): Deferred<URL?> {
        return adSlotApiScope.async {
            val reply = apiInterface.internal_companionClickThrough(companionId, playerHandles) ?: return@async null
            return@async reply.toString().toURL()
        }
    }

    override fun pauseAd() {
        apiInterface.pauseAd()
    }

    override fun resumeAd() {
        apiInterface.resumeAd()
    }

    override fun addEventListener(event: EVENT, call: (AdEvent) -> Unit): EventListener<AdEvent> {
        // The event name sent to the web view is the SerializedName value of the EVENT constant,
        // not the constant's own name.
        return webView.addEventListener(getAnnotationValue(event), call)
    }

    override fun removeEventListener(event: EVENT, listener: EventListener<AdEvent>) {
        return webView.removeEventListeners(getAnnotationValue(event), listener)
    }

    private fun getAnnotationValue(event: EVENT): String {
        // Reads the annotation by reflection on the enum constant's field; a constant without
        // SerializedName makes the cast throw.
        return (event.declaringJavaClass.getField(event.name).getAnnotation(SerializedName::class.java) as SerializedName).value
    }
}
