/*
 * Bridges React Native calls to one shared player instance and sends player events back to
 * JavaScript as device events. JS calls that need a view go through sendCommandToView, which
 * resolves the tag to a PlayerView on the main thread; the rest go through sendCommandToPlayer,
 * which calls the player on the main dispatcher. Loading an item stops the player, restarts it
 * with a new media item, plays it and attaches the view. Restarting resubscribes to the player's
 * events, whose job handle the next stop uses to unsubscribe, and each event is emitted with a
 * snapshot of the current position.
 */
package com.brarira

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.UIManagerModule
import com.brarira.exoplayer.ExoPlayerInstance
import com.brarira.model.BUFFERED_POSITION
import com.brarira.model.BUFFER_END
import com.brarira.model.BUFFER_START
import com.brarira.model.CURRENT_DATE_TIME
import com.brarira.model.CURRENT_POSITION
import com.brarira.model.DURATION
import com.brarira.model.DrmInfo
import com.brarira.model.END
import com.brarira.model.ERROR
import com.brarira.model.INIT
import com.brarira.model.LIVE_DATE_TIME
import com.brarira.model.LIVE_TIME_UPDATE
import com.brarira.model.MediaItemBuilderInfo
import com.brarira.model.NAGRA
import com.brarira.model.ON_BUFFER_STATE_CHANGED
import com.brarira.model.ON_ERROR
import com.brarira.model.ON_IS_PLAYING_CHANGED
import com.brarira.model.ON_PLAYER_INSTANCE_STATE_CHANGED
import com.brarira.model.ON_PLAYER_STATE_CHANGED
import com.brarira.model.ON_SEEK_END
import com.brarira.model.ON_TIME_UPDATE
import com.brarira.model.PAUSE
import com.brarira.model.PLAY
import com.brarira.model.PositionInfo
import com.brarira.model.READY
import com.brarira.model.RELEASE
import com.brarira.model.ReactCommand
import com.brarira.model.SEEK_END
import com.brarira.model.TIME_UPDATE
import com.brarira.player_event.PlayerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * getName returns this same constant, so JavaScript finds the module under this string.
 */
@ReactModule(name = PlayerModule.PLAYER_MODULE_NAME)
class PlayerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Set from the tag passed to loadItem, while lastViewActiveId below is set from setToActive;
     * neither is read in this file.
     */
    var lastViewId: Int = -1
    var lastViewActiveId: Int = -1

    /**
     * A single player serves every view: commands sent through sendCommandToPlayer ignore reactTag
     * and all go to this instance.
     */
    val playerInstance: PlayerInstance = ExoPlayerInstance()
    /**
     * Assigned only in subscribePlayerEvents and handed back in unsubscribePlayerEvents, so
     * unsubscribing depends on a subscription having been made first.
     */
    private lateinit var job: Job
    private lateinit var coroutineScope: CoroutineScope

    companion object {
        const val PLAYER_MODULE_NAME = "BrariraViewManager"
        /**
         * Kept in the companion object, so the value set by setIsAudio is shared by every instance
         * of the module.
         */
        var isAudio = false
    }

    override fun getName() = PLAYER_MODULE_NAME

    /**
     * Starts the player without a media item; the player calls subscribePlayerEvents through the
     * callback passed to start.
     */
    @ReactMethod
    fun initialize(reactTag: Int) =
        sendCommandToPlayer(ReactCommand.Init)

    @ReactMethod
    fun loadItem(url: String, drmData: ReadableMap, reactTag: Int) {
        Log.d(PLAYER_MODULE_NAME, "load item with drmData: ${drmData}")
        lastViewId = reactTag
        // A null operator later selects the no-DRM path in setUrl, and the license URL may be null
        // as well.
        sendCommandToView(reactTag, ReactCommand.LoadItem(url, drmData.getString("url"), drmData.getString("operator")))
    }

    @ReactMethod
    fun setToActive(reactTag: Int) {
        lastViewActiveId = reactTag
        sendCommandToView(reactTag, ReactCommand.SetView)
    }

    @ReactMethod
    fun play(reactTag: Int) =
        sendCommandToPlayer(ReactCommand.Play)

    @ReactMethod
    fun pause(reactTag: Int) =
        sendCommandToPlayer(ReactCommand.Pause)

    /**
     * JavaScript numbers arrive as Double, and toLong truncates toward zero, so an increment of
     * 10.9 becomes 10 and -2.5 becomes -2.
     */
    @ReactMethod
    fun seek(reactTag: Int, increment: Double) =
        sendCommandToPlayer(ReactCommand.Seek(increment.toLong()))

    @ReactMethod
    fun seekToPosition(reactTag: Int, position: Double) =
        sendCommandToPlayer(ReactCommand.SeekToPosition(position.toLong()))

    @ReactMethod
    fun goToLiveHead(reactTag: Int) =
        sendCommandToPlayer(ReactCommand.GoLive)

    @ReactMethod
    fun mute(reactTag: Int) =
        sendCommandToPlayer(ReactCommand.Mute)

    @ReactMethod
    fun unmute(reactTag: Int) =
        sendCommandToPlayer(ReactCommand.Unmute)

    /**
     * Stops the player and, through the stop callback, cancels the event subscription.
     */
    @ReactMethod
    fun release(reactTag: Int) =
        sendCommandToPlayer(ReactCommand.Release)

    /**
     * Called by the JavaScript event emitter; here it only logs, and events are still emitted
     * through RCTDeviceEventEmitter.
     */
    @ReactMethod
    fun addListener(eventName: String) {
        Log.d(PLAYER_MODULE_NAME, "--------> addListener ${eventName}")
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        Log.d(PLAYER_MODULE_NAME, "--------> removeListener")
    }

    @ReactMethod
    fun setIsAudio(audio: Boolean){
        Log.d(PLAYER_MODULE_NAME, "--------> AUDIO ${audio}")
        isAudio = audio
    }

    /**
     * Only LoadItem and SetView act here; any other command is logged and then ignored.
     */
    private fun sendCommandToView(reactTag: Int, command: ReactCommand) {
        Log.d(PLAYER_MODULE_NAME, "send command to view: ${command}")
        invokePlayerTask(reactTag) {
            if (command is ReactCommand.LoadItem) {
                setUrl(command.url, command.drmLicenseUrl, command.drmOperator, it)
            } else if (command is ReactCommand.SetView) {
                playerInstance.setPlayerView(it)
            }
        }
    }

    private fun sendCommandToPlayer(command: ReactCommand) {
        Log.d(PLAYER_MODULE_NAME, "send command to player: ${command}")

        // A fresh scope is made per call and not kept, so these coroutines cannot be cancelled
        // from the module.
        CoroutineScope(Dispatchers.Main).launch {
            if (command is ReactCommand.Init) {
                playerInstance.start(reactContext) { subscribePlayerEvents() }
            } else if (command is ReactCommand.Play) {
                playerInstance.play()
            } else if (command is ReactCommand.Pause) {
                playerInstance.pause()
            } else if (command is ReactCommand.Mute) {
                playerInstance.mute()
            } else if (command is ReactCommand.Unmute) {
                playerInstance.unMute()
            } else if (command is ReactCommand.Seek) {
                playerInstance.seekTo(command.increment)
            } else if (command is ReactCommand.SeekToPosition) {
                playerInstance.seekToPosition(command.position)
            } else if (command is ReactCommand.GoLive) {
                playerInstance.goLive()
            } else if (command is ReactCommand.Release) {
                playerInstance.stop { unsubscribePlayerEvents() }
            }
        }
    }

    // Resolves the PlayerView for the given tag on the main thread and runs the task on it
    private fun invokePlayerTask(reactTag: Int, task: (PlayerView) -> Unit) {
        val uiManager = reactContext.getNativeModule(UIManagerModule::class.java)

        // View resolution and the task run on the main thread, which the view hierarchy requires.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                (uiManager?.resolveView(reactTag) as? PlayerView)?.let(task)
            } catch (e: Exception) {
                // If the tag does not resolve to a view, the exception lands here and is only
                // logged; a view of another type is skipped without any log.
                Log.e("Exception", Log.getStackTraceString(e));
            }
        }
    }

    private fun setUrl(
        url: String,
        drmLicenseUrl: String?,
        drmOperator: String?,
        playerView: PlayerView
    ) {
        // With a license URL whose query is "?Authorization=abc&k=v", NAGRA gets token "abc", and
        // any other operator gets the map {Authorization=abc, k=v}. A null license URL is passed
        // on as an empty string.
        val drmInfo = when (drmOperator) {
            null -> DrmInfo.NoDrm
            NAGRA -> DrmInfo.NagraDrm(drmLicenseUrl ?: "", getDrmToken(drmLicenseUrl))
            else -> DrmInfo.QueryParamDrm(
                drmLicenseUrl ?: "",
                getDrmLicenseQueryParams(drmLicenseUrl)
            )
        }

        // Stopping first tears down the old item and unsubscribes the old job, before start
        // creates a new one through subscribePlayerEvents.
        playerInstance.stop { unsubscribePlayerEvents() }
        playerInstance.start(
            reactContext,
            MediaItemBuilderInfo.transform(url, drmInfo, "")
        ) { subscribePlayerEvents() }
        // Playback is requested before the view is attached to the restarted player.
        playerInstance.play()
        playerInstance.setPlayerView(playerView)
    }

    /**
     * A null or empty URL yields an empty map. queryParameterNames collapses repeated keys, and
     * getQueryParameter returns the first value, so "a=1&a=2" gives a=1.
     */
    private fun getDrmLicenseQueryParams(drmLicenseUrl: String?): HashMap<String, String> {
        val queryParams = HashMap<String, String>()

        if (!TextUtils.isEmpty(drmLicenseUrl)) {
            val location = Uri.parse(drmLicenseUrl)

            if (location.queryParameterNames.isNotEmpty()) {
                for (key in location.queryParameterNames) {
                    location.getQueryParameter(key)?.let { queryParams[key] = it }
                }
            }
        }

        return queryParams
    }

    /**
     * Returns "" when there is no license URL or no "Authorization" query parameter.
     */
    private fun getDrmToken(drmLicenseUrl: String?): String =
        Uri.parse(drmLicenseUrl ?: "").getQueryParameter("Authorization") ?: ""

    private fun subscribePlayerEvents() {
        // Events are mapped on the Default dispatcher, and onReceiveNativeEvent then switches to
        // Main to emit them.
        coroutineScope = CoroutineScope(Dispatchers.Default)
        job = playerInstance.subscribeEvents(coroutineScope) {
            // Maps each player event to (event type, JS callback name)
            val nativeEvent: Pair<String, String>? = if (it is PlayerEvent.OnPrepared) {
                Pair(INIT, ON_PLAYER_INSTANCE_STATE_CHANGED)
            } else if (it is PlayerEvent.OnReady) {
                Pair(READY, ON_PLAYER_STATE_CHANGED)
            } else if (it is PlayerEvent.OnIsPlayingChanged) {
                // One callback carries both states, distinguished by type: PLAY when isPlaying is
                // true, otherwise PAUSE.
                val type = if (it.isPlaying) PLAY else PAUSE
                Pair(type, ON_IS_PLAYING_CHANGED)
            } else if (it is PlayerEvent.PositionInfo) {
                Pair(TIME_UPDATE, ON_TIME_UPDATE)
            } else if (it is PlayerEvent.LivePositionInfo) {
                // Live and on-demand positions share the ON_TIME_UPDATE callback and differ only
                // in type.
                Pair(LIVE_TIME_UPDATE, ON_TIME_UPDATE)
            } else if (it is PlayerEvent.OnSeek) {
                Pair(SEEK_END, ON_SEEK_END)
            } else if (it is PlayerEvent.Buffering) {
                Pair(BUFFER_START, ON_BUFFER_STATE_CHANGED)
            } else if (it is PlayerEvent.BufferingEnd) {
                Pair(BUFFER_END, ON_BUFFER_STATE_CHANGED)
            } else if (it is PlayerEvent.OnPlayerError) {
                Pair(ERROR, ON_ERROR)
            } else if (it is PlayerEvent.Ended) {
                Pair(END, ON_PLAYER_STATE_CHANGED)
            } else if (it is PlayerEvent.OnRelease) {
                Pair(RELEASE, ON_PLAYER_INSTANCE_STATE_CHANGED)
            } else {
                // Events not listed above produce no emission.
                null
            }

            nativeEvent?.let { event ->
                onReceiveNativeEvent(event.first, event.second)
            }
        }
    }

    private fun unsubscribePlayerEvents() {
        playerInstance.unsubscribeEvents(job)
    }

    /**
     * The payload is {type, info}. Info is read when the main-thread coroutine runs, not when the
     * event occurred, so the position can be slightly later than the event.
     */
    private fun onReceiveNativeEvent(event: String, callback: String) {
        CoroutineScope(Dispatchers.Main).launch {
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(callback, Arguments.createMap().apply {
                    putString("type", event)
                    putMap("info", getPlayerInfo(playerInstance.isLive()))
                })
        }
    }

    /**
     * Live streams report the current and live date-times; otherwise duration, current and
     * buffered positions. The values are converted to Double because WritableMap has no long
     * setter, so values above 2^53 lose precision.
     */
    private fun getPlayerInfo(isLive: Boolean): WritableMap =
        Arguments.createMap().apply {
            if (isLive) {
                val position = PositionInfo.getLivePosition(playerInstance)
                putDouble(CURRENT_DATE_TIME, position.currentDateTime.toDouble())
                putDouble(LIVE_DATE_TIME, position.liveDateTime.toDouble())
            } else {
                val position = PositionInfo.getOnDemandPosition(playerInstance)
                putDouble(DURATION, position.duration.toDouble())
                putDouble(CURRENT_POSITION, position.currentPosition.toDouble())
                putDouble(BUFFERED_POSITION, position.bufferedPosition.toDouble())
            }
        }
}
