/*
 * Shows the ad player's video and relays playback and ad SDK events to the facade held by
 * ZenvotorModule and to React Native JavaScript. Playback state changes are copied into
 * module.playerState and start or stop a one-second poller that emits onAdTimeUpdate and, while an
 * ad slot plays, TIME_UPDATE to the facade. The listener maps turn ad and playlist events into
 * onAdEvent messages carrying metadata from the current ad, built on a background coroutine scope.
 * Window attach, detach and focus changes register the view with the module and pause or resume
 * the ad. The module's isAdvPlaying flag, set by the slot start and complete listeners, links the
 * two paths.
 */
package com.zenvotor

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.zenvotor.smartclientcore.EVENT
import tv.zenvotor.smartclientcore.PLAYER_EVENT_MAP
import tv.zenvotor.smartclientcore.interfaces.AdEvent

private const val POSITION_UPDATE_TIME = 1000L

class ZenvotorView(internal val reactContext: ThemedReactContext) : StyledPlayerView(reactContext), Player.Listener {
  private val positionHandler = Handler(Looper.getMainLooper())
  /**
   * Reschedules itself on every run, playing or not, so once started it keeps polling until
   * removeCallbacks stops it; it only reports while isPlaying is true.
   */
  private val positionRunnable = object : Runnable {
    override fun run() {
      if (module?.player?.isPlaying == true) {
        // currentPosition is in milliseconds, so a point 2.5 s into the clip is sent as 2500.0.
        val position = module?.player?.currentPosition?.toDouble() ?: 0.0
        sendAdvProgress(position)
      }
      positionHandler.postDelayed(this, POSITION_UPDATE_TIME) // Repeat every 1 second
    }
  }

  val coroutineExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    // Any exception thrown in a viewDefaultScope coroutine, such as from sendAdEvent, is reported
    // to the ad player as ERROR; the scope's supervisor job keeps the scope working after it.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
      Log.e("ZenvotorViewManager", "zenvotor error")
      module?.zenvotorPlayer?.fireEvent(PLAYER_EVENT_MAP.ERROR)
    }
  }

  /**
   * Coroutines run on the Default pool, so sendAdEvent's wait for the ad does not block the main
   * thread.
   */
  val viewDefaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + coroutineExceptionHandler)
  /**
   * Each entry forwards the SDK event's type name; the slot start and complete entries also toggle
   * module.isAdvPlaying, which gates TIME_UPDATE in sendAdvProgress.
   */
  val listeners: Map<EVENT, (AdEvent) -> Unit> = mapOf(
    EVENT.ON_AD_SLOT_START to {
      module?.isAdvPlaying = true
      sendAdEvent(it.type.name)
    },
    EVENT.ON_AD_SLOT_STARTED to { sendAdEvent(it.type.name) },
    EVENT.ON_AD_START to { sendAdEvent(it.type.name) },
    EVENT.ON_AD_PAUSED to { sendAdEvent(it.type.name) },
    EVENT.ON_AD_PLAYING to { sendAdEvent(it.type.name) },
    EVENT.ON_AD_FINISHED to { sendAdEvent(it.type.name) },
    EVENT.ON_AD_SLOT_COMPLETE to {
      module?.isAdvPlaying = false
      sendAdEvent(it.type.name)
    },
    EVENT.ON_AD_SLOT_FINISHED to { sendAdEvent(it.type.name) },
    EVENT.ON_AD_SKIPPABLE_STATE_CHANGE to { sendAdEvent(it.type.name) },
    EVENT.ON_AD_SKIPPED to { sendAdEvent(it.type.name) },
    EVENT.ON_AD_CLICKED to { sendAdEvent(it.type.name) },
    EVENT.ON_AD_ERROR to { sendAdEvent(it.type.name) },
  )

  /**
   * These send the playlist constant's own name rather than the event's type.
   */
  val playlistListeners: Map<tv.zenvotor.smartclientcore.vmap.EVENT, (AdEvent) -> Unit> = mapOf(
    tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_START to {
      sendAdEvent(tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_START.name)
    },
    tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_LOADED to {
      sendAdEvent(tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_LOADED.name)
    },
    tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_STARTED to {
      sendAdEvent(tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_STARTED.name)
    },
    tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_COMPLETE to {
      sendAdEvent(tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_COMPLETE.name)
    },
    tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_LOAD_ERROR to {
      sendAdEvent(tv.zenvotor.smartclientcore.vmap.EVENT.ON_AD_PLAYLIST_LOAD_ERROR.name)
    },
  )
  internal var module: ZenvotorModule? = null
  init {
    // Hides the built-in playback controls.
    useController = false
    // Throws when ZenvotorModule is not registered, so the view cannot be built without it.
    module = reactContext.getNativeModule(ZenvotorModule::class.java)!!
    // Starts hidden; onWindowFocusChanged resumes an ad only while the view is VISIBLE.
    visibility = INVISIBLE
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    module?.addView(this)

    Log.w("ZenvotorViewManager", "onAttachedWindow")
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()

    module?.removeView(this)
    Log.w("ZenvotorViewManager", "onDetachedWindow")
  }

  override fun postInvalidate() {
    super.postInvalidate()
    Log.w("ZenvotorViewManager", "postInvalidate")
  }

  override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
    super.onWindowFocusChanged(hasWindowFocus)
    if (hasWindowFocus) {
      module?.addView(this)
    }
    // Compares by id, so views sharing an id, such as several left at the default NO_ID, all count
    // as current for resuming; the pause branch also checks identity.
    val isCurrent = module?.currentView?.lastOrNull()?.id == id

    if (isCurrent) {
      if (hasWindowFocus && visibility == VISIBLE) {
        module?.adSlotAPI?.resumeAd()
      } else {
        val view = module?.currentView?.lastOrNull()
        if (view == this) {
          module?.adSlotAPI?.pauseAd()
        }
      }
    }
  }

  override fun onPlaybackStateChanged(playbackState: Int) {
    super.onPlaybackStateChanged(playbackState)

    module?.playerState?.value = playbackState
    when (playbackState) {
      Player.STATE_READY -> {
        // Clearing first keeps repeated READY transitions from stacking several polling loops.
        positionHandler.removeCallbacks(positionRunnable)
        positionHandler.postDelayed(positionRunnable, POSITION_UPDATE_TIME) // Start repeating updates every 1 s
      }
      Player.STATE_ENDED -> {
        // Stops polling at the end of playback; a later READY restarts it.
        positionHandler.removeCallbacks(positionRunnable)
        module?.zenvotorPlayer?.fireEvent(PLAYER_EVENT_MAP.ENDED)
      }
    }
  }

  override fun onIsPlayingChanged(isPlaying: Boolean) {
    super.onIsPlayingChanged(isPlaying)
    // Every isPlaying transition becomes PLAYER_PLAY or PLAYER_PAUSE on the facade, including
    // stalls for buffering.
    module?.zenvotorPlayer?.fireEvent(if (isPlaying) PLAYER_EVENT_MAP.PLAYER_PLAY else PLAYER_EVENT_MAP.PLAYER_PAUSE)
  }

  override fun onPlayerError(error: PlaybackException) {
    super.onPlayerError(error)
    module?.zenvotorPlayer?.fireEvent(PLAYER_EVENT_MAP.ERROR)
    Log.e("ZenvotorViewManager", "zenvotor error")
  }


  private fun sendAdvProgress(position: Double) {
    sendPosEvent(position)
    if (module?.isAdvPlaying == true) {
      module?.zenvotorPlayer?.fireEvent(PLAYER_EVENT_MAP.TIME_UPDATE)
    }
  }

  private fun sendPosEvent(value: Double) {
    val event = Arguments.createMap()
    event.putDouble("position", value)
    // ExoPlayer returns C.TIME_UNSET while the duration is unknown, and that value is sent
    // unchanged.
    val duration = module?.player?.duration?.toDouble() ?: 0.0
    event.putDouble("duration", duration)
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("onAdTimeUpdate", event)
  }

  fun sendAdEvent(type: String) {
    viewDefaultScope.launch {
      Log.w("ZenvotorViewManager", "send ad event -----> $type")
      // Suspends until the current ad is available; with no adSlotAPI the ad is null, each field
      // below falls back to 0, false or an empty string, and adBreakPosition is left out.
      val ad = module?.adSlotAPI?.ad?.await()

      val event = Arguments.createMap()
      event.putString("type", type)

      val metaDataMap = Arguments.createMap()
      metaDataMap.putInt("currentAd", ad?.info?.currentClip?.toInt() ?: 0)
      metaDataMap.putInt("totalAds", ad?.info?.totalPlayableClips?.toInt() ?: 0)
      metaDataMap.putBoolean("hasClickThrough", ad?.hasClickThrough ?: false)
      metaDataMap.putBoolean("isSkippable", ad?.isSkippable ?: false)
      metaDataMap.putInt("skipOffset", ad?.skipOffset?.toInt() ?: 0)
      metaDataMap.putString("universalAdId", ad?.info?.universalAdId?.idValue ?: "")
      metaDataMap.putInt("duration", ad?.info?.duration?.toInt() ?: 0)
      try {
        // The macro value is turned into text and parsed as an Int, so "3" gives 3, while a value
        // like "3.5" throws, is logged, and leaves adBreakPosition out.
        val breakPosition = ad?.macroList?.get("BREAKPOSITION")
        if (breakPosition != null)
          metaDataMap.putInt("adBreakPosition", breakPosition.toString().toInt())
      } catch (e: Exception) {
        Log.e("ZenvotorViewManager", "Fail to parse break position value")
      }
      Log.w("Zenvotor", "metadata: $metaDataMap")
      event.putMap("metadata", metaDataMap)
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("onAdEvent", event)
    }
  }
}
