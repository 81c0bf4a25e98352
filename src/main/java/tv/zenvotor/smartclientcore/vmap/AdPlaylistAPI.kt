/*
 * Exposes the page's VMAP playlist API to Kotlin: start and stop go to the JS interface, while the
 * error and raw VMAP are read through blocking web view calls. initAdPlaylist stops any OMID
 * session, drops listeners left from a previous run, starts the JS init on a coroutine and
 * registers slot start, slot finish and playlist-complete listeners. The omidListenStarted flag is
 * shared by the slot-start listener and startAdPlaylist, so startListenForOMID runs once until a
 * slot finishes. Listener handles are kept in two maps so cleanupEventListeners can remove them
 * when the playlist completes or is initialized again.
 */
package tv.zenvotor.smartclientcore.vmap

import android.util.Log

import com.google.gson.annotations.SerializedName

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import tv.zenvotor.smartclientcore.AdSlotAPI
import tv.zenvotor.smartclientcore.InitException
import tv.zenvotor.smartclientcore.LOG_LEVEL
import tv.zenvotor.smartclientcore.PluginError
import tv.zenvotor.smartclientcore.SCWebView
import tv.zenvotor.smartclientcore.bridge.EventListener
import tv.zenvotor.smartclientcore.bridge.toObject
import tv.zenvotor.smartclientcore.coreDebug
import tv.zenvotor.smartclientcore.interfaces.AdEvent
import tv.zenvotor.smartclientcore.vmap.interfaces.AdBreakPositionSetup
import tv.zenvotor.smartclientcore.vmap.interfaces.AdPlaylistAPIInterface
import tv.zenvotor.smartclientcore.vmap.interfaces.InternalAdPlaylistAPIInterface
import tv.zenvotor.smartclientcore.vmap.interfaces.VASTMacros

/**
 * AdPlaylistAPI is a representation of the VMAP JS API.
 * See [AdPlaylistAPIInterface] for available methods.
 * Events can be registered by using [addEventListener]
 */
class AdPlaylistAPI(
        internal val webView: SCWebView,
        private val adSlotAPI: AdSlotAPI,
        private val apiInterface: InternalAdPlaylistAPIInterface =
                webView.bridge.getJsInterface()): AdPlaylistAPIInterface {

    /**
     * Set to true by startAdPlaylist or a slot start and reset only when a slot finishes; while
     * true, startListenForOMID is skipped.
     */
    private var omidListenStarted = false

    /**
     * Handles of listeners registered on this API, keyed by event, so each event holds one handle
     * that cleanup can later pass back for removal.
     */
    private val eventListenerIndices = mutableMapOf<EVENT, EventListener<AdEvent>>()
    /**
     * Handles registered on adSlotAPI, removed through adSlotAPI rather than this class.
     */
    private val slotEventListenerIndices = mutableMapOf<tv.zenvotor.smartclientcore.EVENT, EventListener<AdEvent>>()

    override val error: PluginError?
        @Throws(InterruptedException::class)
        get() = runBlocking {
            // runBlocking holds the calling thread until the page answers; the bridge itself takes
            // the call to the main thread, so this also works on it.
            val deferred = async {
                // A null or empty answer means there is no error; anything else is parsed as
                // PluginError JSON.
                val json: String? = webView.call("getVMAPError")
                if (json.isNullOrEmpty()) {
                    return@async null
                } else {
                    return@async json.toObject<PluginError>()
                }
            }
            return@runBlocking deferred.await()
        }

    override val rawVMAP: String?
        @Throws(InterruptedException::class)
        get() = runBlocking {
            val deferred = async {
                val json: String? = webView.call("getRawVMAP")
                // An empty string is turned into null, so callers only check for null.
                return@async if (json.isNullOrEmpty()) null else json
            }
            return@runBlocking deferred.await()
        }

    @Throws(InitException::class)
    override suspend fun initAdPlaylist(playlistSpecs: AdBreakPositionSetup, vastMacros: VASTMacros) {
        // The caller stays suspended until the launched coroutine resumes the continuation, and it
        // is resumed once, either normally or with an exception. The listener registration below
        // runs right after the launch, without waiting for the init result.
        return suspendCoroutine { continuation ->
            adSlotAPI.stopOMIDSession()

            // Without this, a second init would leave the first run's listeners attached next to
            // the new ones.
            cleanupEventListeners()
            GlobalScope.launch {
                val initResult = apiInterface.internal_initAdPlaylist(playlistSpecs, vastMacros)
                if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                    Log.d(javaClass.simpleName, "initAdPlaylist ${initResult}")
                }
                // Only the exact string "OK" counts as success. Any other result is parsed as
                // PluginError JSON and thrown as InitException, or as the parse failure when it is none.
                if (initResult == "OK") {
                    continuation.resume(Unit)
                } else {
                    continuation.resumeWithException(runCatching { InitException(initResult.toString().toObject<PluginError>()) }.getOrElse { it })
                }
            }
            slotEventListenerIndices[tv.zenvotor.smartclientcore.EVENT.ON_AD_SLOT_START] = adSlotAPI.addEventListener(
                    tv.zenvotor.smartclientcore.EVENT.ON_AD_SLOT_START) {
                if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS) {
                    Log.d("OMSDK", "OMSDK: ON_AD_SLOT_START, start listen for Verifications (didListen? $omidListenStarted)")
                }
                // After a reset, only the first slot start calls startListenForOMID. Later starts
                // before a finish see the flag and skip it.
                if (!omidListenStarted) {
                    adSlotAPI.startListenForOMID()
                }
                omidListenStarted = true
            }
            slotEventListenerIndices[tv.zenvotor.smartclientcore.EVENT.ON_AD_SLOT_FINISHED] = adSlotAPI.addEventListener(
                    tv.zenvotor.smartclientcore.EVENT.ON_AD_SLOT_FINISHED) {
                // Clearing the flag lets the next slot start begin OMID listening again.
                omidListenStarted = false
                if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS) {
                    Log.d("OMSDK", "OMSDK: ON_AD_SLOT_FINISHED, stop listen for Verifications")
                }
            }
            eventListenerIndices[EVENT.ON_AD_PLAYLIST_COMPLETE] = addEventListener(
                    EVENT.ON_AD_PLAYLIST_COMPLETE) {
                // Completion removes every stored listener, including this one, so a finished
                // playlist stops reacting to slot events.
                cleanupEventListeners()
            }
        }
    }

    private fun cleanupEventListeners() {
        // The maps are cleared after removal, so a later cleanup does not try to remove the same
        // handles twice.
        eventListenerIndices.entries.forEach {
            if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                Log.d(javaClass.simpleName, "OMSDK: removing vmap listeners ${it.key} and ${it.value}")
            }
            removeEventListener(it.key, it.value)
        }
        eventListenerIndices.clear()
        slotEventListenerIndices.entries.forEach {
            if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
                Log.d(javaClass.simpleName, "OMSDK: removing vmap slot listeners ${it.key} and ${it.value}")
            }
            adSlotAPI.removeEventListener(it.key, it.value)
        }
        slotEventListenerIndices.clear()
    }

    override fun startAdPlaylist() {
        // This is the same guard as the slot-start listener. If listening already began here, the
        // first slot start will not call it again.
        if (!omidListenStarted) {
            adSlotAPI.startListenForOMID()
        }
        omidListenStarted = true

        apiInterface.startAdPlaylist()
    }

    override fun stopAdPlaylist() {
        // The JS playlist is stopped first, then slot listeners are dropped and the OMID session
        // is ended.
        apiInterface.stopAdPlaylist()
        adSlotAPI.cleanupSlotEventListeners()
        adSlotAPI.stopOMIDSession()
    }

    override fun addEventListener(event: EVENT, call: (AdEvent) -> Unit): EventListener<AdEvent> {
        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
            Log.d(javaClass.simpleName, "addEventListener, $event")
        }
        // The JS event name comes from the constant's SerializedName annotation, not from its
        // Kotlin name.
        return webView.addEventListener(event.getAnnotationValue(), call)
    }

    override fun removeEventListener(event: EVENT, listener: EventListener<AdEvent>) {
        webView.removeEventListeners(event.getAnnotationValue(), listener)
    }

    // The JS event name is the value of the enum constant's @SerializedName annotation
    private fun EVENT.getAnnotationValue() : String =
            (this.declaringJavaClass.getField(this.name).getAnnotation(SerializedName::class.java) as SerializedName).value
}
