/*
 * Bridges React Native calls to the SmartClientCore ad SDK and a single ExoPlayer shared by every
 * ZenvotorView that has been added. setup resolves a view, rebuilds the ExoPlayer and wraps it in
 * a ZenvotorPlayer whose overrides read this module's view list, timing fields and obstruction
 * map. It then connects that wrapper to the SDK in the background and keeps the returned playlist
 * and slot APIs. startPlaylist, play, pause, skip and infoButtonTapped act through those APIs and
 * so need setup to have finished first. The JS side feeds content time and duration in through
 * setCurrentTime and setDuration, and destroy or removing the last view tears the session down.
 */
package com.zenvotor

import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.view.View
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.UIManagerModule
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.iab.omid.library.smartcliptv.adsession.FriendlyObstructionPurpose
import com.zenvotor.core.ZenvotorPlayerFacade
import com.zenvotor.core.model.AdFriendlyObstructionType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.zenvotor.smartclientcore.EVENT
import tv.zenvotor.smartclientcore.GlobalConfig
import tv.zenvotor.smartclientcore.PLAYER_EVENT_MAP
import tv.zenvotor.smartclientcore.Timeouts
import tv.zenvotor.smartclientcore.bridge.EventListener
import tv.zenvotor.smartclientcore.interfaces.AdEvent
import tv.zenvotor.smartclientcore.interfaces.AdSlotAPIInterface
import tv.zenvotor.smartclientcore.interfaces.ContentSource
import tv.zenvotor.smartclientcore.interfaces.ElementSize
import tv.zenvotor.smartclientcore.interfaces.FriendlyObstruction
import tv.zenvotor.smartclientcore.vmap.SmartClientCore
import tv.zenvotor.smartclientcore.vmap.interfaces.AdBreak
import tv.zenvotor.smartclientcore.vmap.interfaces.AdBreakPositionSetup
import tv.zenvotor.smartclientcore.vmap.interfaces.AdPlaylistAPIInterface
import tv.zenvotor.smartclientcore.vmap.interfaces.VASTMacros
import tv.zenvotor.smartclientcore.vmap.EVENT as PlaylistEVENT

@ReactModule(name = ZenvotorModule.ZENVOTOR_MODULE_NAME)
class ZenvotorModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    
    companion object {
        const val ZENVOTOR_MODULE_NAME = "ZenvotorViewManager"
    }

    /**
     * Stays null until the coroutine in setup finishes connecting; every caller uses safe calls,
     * so calls made earlier do nothing.
     */
    var adPlaylistAPI: AdPlaylistAPIInterface? = null
    var adSlotAPI: AdSlotAPIInterface? = null
    /**
     * Created anew by each effective setup; its overrides read this module's fields at call time
     * rather than copying them.
     */
    var zenvotorPlayer: ZenvotorPlayer? = null
    var zenvotorIsInitialized: Boolean = false
    /**
     * Used as a stack: the last entry is the view that holds the player and is reported to the
     * SDK. Calling last() on an empty list throws NoSuchElementException.
     */
    var currentView: MutableList<ZenvotorView> = mutableListOf()
    /**
     * Keyed by event type so each event reaches the SDK only once across repeated startPlaylist
     * calls. The value is the listener the SDK returned, which destroy hands back for removal.
     */
    private val registeredListener: MutableMap<EVENT, EventListener<AdEvent>> = ConcurrentHashMap()
    private val registeredPlaylistListener: MutableMap<PlaylistEVENT, EventListener<AdEvent>> = ConcurrentHashMap()
    /**
     * Holds one view per obstruction type; registering the same type again replaces the earlier
     * view.
     */
    var friendlyObstructions: MutableMap<AdFriendlyObstructionType, View> = mutableMapOf()
    /**
     * Chooses whether reported time and duration come from the ExoPlayer (ad) or from the content
     * values pushed from JS.
     */
    var isAdvPlaying: Boolean = false
    var currentPosition: Int = 0
    var duration: Int = 0
    /**
     * Shared with ZenvotorPlayer and starting at idle.
     */
    var playerState: MutableStateFlow<Int> = MutableStateFlow(Player.STATE_IDLE)
    /**
     * Built eagerly so addView can attach a player before setup runs; setup releases it and builds
     * a replacement.
     */
    var player: ExoPlayer = ExoPlayer.Builder(reactContext)
        .setTrackSelector(DefaultTrackSelector(reactContext))
        .build()


    @ReactMethod
    fun setup(timeouts: ReadableMap, debug: Boolean, reactTag: Int) {
        // Only a connect that has completed blocks a repeat. A second call made while the first is
        // still connecting passes this check.
        if (zenvotorIsInitialized) return

        invokeViewTask(reactTag) { view ->
            val trackSelector = DefaultTrackSelector(reactContext)

            player.release()
            player = ExoPlayer.Builder(reactContext)
                .setTrackSelector(trackSelector)
                .build()

            // The view listens to the new player before it is attached to it.
            player.addListener(view)
            view.setPlayer(player)

            zenvotorPlayer = object : ZenvotorPlayer(player, playerState) {
                // Reads the top view on every call, so views added after setup are what the SDK
                // sees.
                override fun getPlayerElement(): View = currentView.last()

                override fun getPlayerSize(): ElementSize = ElementSize(
                    Rect(0, 0, currentView.last().width, currentView.last().height),
                    "normal",
                )

                // Uses the whole device display from the system Resources, not the window or the
                // view.
                override fun getViewportSize(): ElementSize = ElementSize(
                    Rect(0, 0, Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels),
                    "normal",
                )

                // With isAdvPlaying false and setCurrentTime(42) called earlier, this returns
                // 42.0.
                override fun getCurrentTime(): Double = if (isAdvPlaying) player.currentPosition.toDouble() else currentPosition.toDouble()

                override fun getDuration(): Double = if (isAdvPlaying) player.duration.toDouble() else duration.toDouble()

                // Builds a new array on every call, giving each stored view the purpose chosen by
                // mapFriendlyObstruction.
                override fun getFriendlyObstructions(): Array<FriendlyObstruction> {
                    val obstructions = friendlyObstructions.map {
                        FriendlyObstruction(
                            it.value,
                            mapFriendlyObstruction(it.key),
                        )
                    }.toTypedArray()

                    Log.d(ZenvotorModule.ZENVOTOR_MODULE_NAME, "print obstructions - " + obstructions.map { it.purpose }.joinToString(" - "))

                    return obstructions
                }

                // Sends ON_LOCK_CONTENT to JS as an onAdEvent with empty metadata before the base
                // implementation runs.
                override suspend fun lockContent(): ContentSource {
                    val output = Arguments.createMap()
                        .apply {
                            putString("type", "ON_LOCK_CONTENT")
                            putMap("metadata", Arguments.createMap())
                        }
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit("onAdEvent", output)

                    return super.lockContent()
                }

                // Same pattern as lockContent, with the ON_RELEASE_CONTENT type.
                override suspend fun releaseContent(): Boolean {
                    val output = Arguments.createMap()
                        .apply {
                            putString("type", "ON_RELEASE_CONTENT")
                            putMap("metadata", Arguments.createMap())
                        }
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit("onAdEvent", output)

                    return super.releaseContent()
                }
            }

            // Runs in the view's own scope. If connect returns null, the coroutine ends with the
            // flag still false and both APIs null.
            view.viewDefaultScope.launch {
                try {
                    Log.w(ZenvotorModule.ZENVOTOR_MODULE_NAME, "setup method ---- connect with timeout $timeouts")
                    // The wrapper was assigned just above on the main thread, so it is not null
                    // here.
                    val vmapInstance = SmartClientCore.connect(zenvotorPlayer!!) ?: return@launch
                    zenvotorIsInitialized = true

                    // getInt throws if a key is missing; the catch below only logs it, so setup
                    // stays incomplete even though zenvotorIsInitialized is already true.
                    val adRequestTimeout = timeouts.getInt("adRequestTimeout")
                    val adRequestChainTimeout = timeouts.getInt("adRequestChainTimeout")
                    val videoRequestTimeout = timeouts.getInt("videoRequestTimeout")
                    // A value of 0 falls back to the default timeout
                    val setupTimeouts = Timeouts(
                        adRequest = if (adRequestTimeout != 0) adRequestTimeout else ZenvotorPlayerFacade.Timeouts.TIMEOUT_AD_REQUEST,
                        adRequestChain = if (adRequestChainTimeout != 0) adRequestChainTimeout else ZenvotorPlayerFacade.Timeouts.TIMEOUT_AD_REQUEST_CHAIN,
                        videoRequest = if (videoRequestTimeout != 0) videoRequestTimeout else ZenvotorPlayerFacade.Timeouts.TIMEOUT_VIDEO_REQUEST,
                    )

                    val setupConfig = GlobalConfig(
                        debug,
                        timeouts = setupTimeouts,
                    )
                    // The result is a pair: first the playlist API, then the slot API.
                    val setup = vmapInstance.setup(setupConfig)
                    adPlaylistAPI = setup.first
                    adSlotAPI = setup.second
                } catch (e: Exception) {
                    Log.e(ZenvotorModule.ZENVOTOR_MODULE_NAME, Log.getStackTraceString(e))
                }
            }
        }
    }

    @ReactMethod
    fun show(reactTag: Int) {
        Log.w(ZenvotorModule.ZENVOTOR_MODULE_NAME, "show $reactTag")
        invokeViewTask(reactTag) { view ->
            view.visibility = View.VISIBLE
        }
    }

    @ReactMethod
    fun hide(reactTag: Int) {
        Log.w(ZenvotorModule.ZENVOTOR_MODULE_NAME, "hide $reactTag")
        invokeViewTask(reactTag) { view ->
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * play, pause and skip delegate to the slot API and do nothing until setup has stored it.
     */
    @ReactMethod
    fun play(reactTag: Int) {
        adSlotAPI?.resumeAd()
    }

    @ReactMethod
    fun pause(reactTag: Int) {
        adSlotAPI?.pauseAd()
    }

    @ReactMethod
    fun skip(reactTag: Int) {
        adSlotAPI?.skipAd()
    }

    @ReactMethod
    fun startPlaylist(adTag: String, reactTag: Int) {
        // Slot listeners from the view are added once per event type. If adSlotAPI is null,
        // nothing is recorded, so a later call can add them.
        invokeViewTask(reactTag) { view ->
            view.listeners.forEach { (eventType, callback) ->
                if (!registeredListener.containsKey(eventType)) {
                    adSlotAPI?.addEventListener(eventType, callback)?.let {
                        registeredListener[eventType] = it
                    }
                }
            }

            // One tag serves all three positions, each with a default AdBreak.
            val adBreakPositionSetup = AdBreakPositionSetup(
                tag = adTag,
                preroll = AdBreak(),
                midroll = AdBreak(),
                postroll = AdBreak(),
            )

            // Order matters: the playlist is initialised, then playlist listeners are added, then
            // it starts, so the listeners are in place before startAdPlaylist runs.
            view.viewDefaultScope.launch {
                adPlaylistAPI?.initAdPlaylist(
                    adBreakPositionSetup,
                    VASTMacros(),
                )
                view.playlistListeners.forEach { (eventType, callback) ->
                    if (!registeredPlaylistListener.containsKey(eventType)) {
                        adPlaylistAPI?.addEventListener(eventType, callback)?.let {
                            registeredPlaylistListener[eventType] = it
                        }
                    }
                }
                adPlaylistAPI?.startAdPlaylist()
            }
        }
    }

    @ReactMethod
    fun setCurrentTime(pos: Int, reactTag: Int) {
        // The position is always stored, but TIME_UPDATE fires only while content (not an ad)
        // plays and after connect has succeeded.
        currentPosition = pos

        if (!isAdvPlaying && zenvotorIsInitialized) {
            zenvotorPlayer?.fireEvent(PLAYER_EVENT_MAP.TIME_UPDATE)
        }
    }

    @ReactMethod
    fun setDuration(duration: Int, reactTag: Int) {
        this.duration = duration
    }

    @ReactMethod
    fun destroy() {
        // Listeners are removed while the APIs are still set, before they are nulled. The view
        // list and zenvotorPlayer keep their references, and resetting the flag lets setup run
        // again.
        registeredListener.forEach {
            adSlotAPI?.removeEventListener(it.key, it.value)
        }
        registeredPlaylistListener.forEach {
            adPlaylistAPI?.removeEventListener(it.key, it.value)
        }
        friendlyObstructions.clear()
        player.release()
        adSlotAPI?.stopAdSlot()
        adPlaylistAPI?.stopAdPlaylist()
        adSlotAPI?.dispose()
        registeredListener.clear()
        registeredPlaylistListener.clear()
        adPlaylistAPI = null
        adSlotAPI = null
        zenvotorIsInitialized = false
    }

    @ReactMethod
    fun notifyContentFinished(reactTag: Int) {
        // Tells the SDK through the player wrapper that content has ended; does nothing before
        // setup has built the wrapper.
        zenvotorPlayer?.fireEvent(PLAYER_EVENT_MAP.ENDED)
    }

    @ReactMethod
    fun infoButtonTapped(reactTag: Int) {
        invokeViewTask(reactTag) { view ->
            view.viewDefaultScope.launch {
                try {
                    // Ends quietly if there is no slot API or clickThrough gives no deferred URL.
                    val slotApi = adSlotAPI ?: return@launch
                    val clickThroughUrl = slotApi
                        .clickThrough(true) ?: return@launch
                    val finalClickThroughUrl = clickThroughUrl.await()

                    if (finalClickThroughUrl != null) {
                        // The ad is paused before the browser opens. FLAG_ACTIVITY_NEW_TASK is
                        // needed because the React context is not an Activity.
                        adSlotAPI?.pauseAd()
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(finalClickThroughUrl.toString()))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        reactContext.startActivity(intent)
                    }
                } catch (e: Exception) {
                    Log.e("Exception", Log.getStackTraceString(e))
                    // Any failure while resolving or opening the URL resumes the ad, even if it
                    // was never paused.
                    adSlotAPI?.resumeAd()
                }
            }
        }
    }

    @ReactMethod
    fun registerFriendlyObstruction(obstructionTag: Int, type: String, reactTag: Int) {
        val uiManager: UIManagerModule? = reactContext.getNativeModule(UIManagerModule::class.java)

        // Runs on the main thread because resolveView must run on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = uiManager?.resolveView(obstructionTag)
                var obstructionType: AdFriendlyObstructionType? = null

                // Matches the JS string against each enum entry's type; an unknown string leaves
                // the type null, and nothing is stored.
                for (item in AdFriendlyObstructionType.values()) {
                    if (item.type == type) {
                        obstructionType = item
                        break
                    }
                }
                Log.d(ZenvotorModule.ZENVOTOR_MODULE_NAME, "obstruction type $obstructionType")
                // Registrations before a successful connect are dropped, so JS must register after
                // setup completes.
                if (obstructionType != null && result != null && zenvotorIsInitialized) {
                    friendlyObstructions[obstructionType] = result
                }
            } catch (e: Exception) {
                Log.e("Exception", Log.getStackTraceString(e))
            }
        }
    }

    override fun getName(): String = ZENVOTOR_MODULE_NAME

    private fun invokeViewTask(
        reactTag: Int,
        task: (ZenvotorView) -> Unit,
    ) {
        val uiManager: UIManagerModule? = reactContext.getNativeModule(UIManagerModule::class.java)

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A tag that does not resolve to a ZenvotorView is skipped silently, and
                // exceptions are only logged.
                val result = uiManager?.resolveView(reactTag) as? ZenvotorView

                if (result != null) {
                    task(result)
                }
            } catch (e: Exception) {
                Log.e("Exception", Log.getStackTraceString(e))
            }
        }
    }

    /**
     * The previous top view is detached first, so only one view renders the player. A view already
     * in the list is not added again and keeps its place.
     */
    fun addView(view: ZenvotorView) {
        currentView.lastOrNull()?.setPlayer(null)

        if (!currentView.contains(view)) {
            currentView.add(view)
        }

        view.setPlayer(player)
    }

    /**
     * The view is detached even if it was never in the list.
     */
    fun removeView(view: ZenvotorView) {
        currentView.remove(view)

        view.setPlayer(null)
        // Removing the final view tears down the whole ad session; otherwise the newest view left
        // shows the player.
        if (currentView.isEmpty()) destroy() else currentView.last().setPlayer(player)
    }

    /**
     * LAYER maps to NOT_VISIBLE; every other type maps to VIDEO_CONTROLS.
     */
    fun mapFriendlyObstruction(type: AdFriendlyObstructionType): FriendlyObstructionPurpose =
        if (type == AdFriendlyObstructionType.LAYER) {
            FriendlyObstructionPurpose.NOT_VISIBLE
        } else {
            FriendlyObstructionPurpose.VIDEO_CONTROLS
        }
}
