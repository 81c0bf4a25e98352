/*
 * Abstract base for a media player backend that subclasses fill in with the actual player calls.
 * Every instance shares one singleton event bus and a main-thread handler. The start overloads all
 * funnel into one path: initialize the player, then load items if there are any. Once
 * positionRunnable is posted, it emits live or on-demand position events every 250 ms while the
 * player is playing and ready.
 */
package com.brarira

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

import com.brarira.model.MediaItemBuilderInfo
import com.brarira.model.PositionInfo
import com.brarira.player_event.PlayerEvent
import com.brarira.player_event.PlayerEventBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Tick interval in milliseconds, about four position events per second.
 */
private const val POSITION_UPDATE_TIME = 250L

abstract class PlayerInstance() {

  /**
   * Singleton bus, so subscribers receive events from any PlayerInstance.
   */
  protected val playerEventBus = PlayerEventBus.instance

  /**
   * Uses the main looper, so position ticks and their player queries run on the UI thread.
   */
  protected val positionHandler: Handler = Handler(Looper.getMainLooper())
  protected val positionRunnable: Runnable = object : Runnable {
    override fun run() {
      // Skips emitting while paused or not ready but always reposts itself, so once posted the
      // loop runs until stop removes it; a run while one is pending replaces it.
      if (isPlaying() && playerIsReady()) {
        playerEventBus.sendEvent(if (isLive()) PlayerEvent.LivePositionInfo else PlayerEvent.PositionInfo)
      }

      positionHandler.removeCallbacks(this)
      positionHandler.postDelayed(this, POSITION_UPDATE_TIME)
    }
  }

  /**
   * Delegates to the shared bus within the caller's scope, and onEmit runs for each event sent.
   */
  fun subscribeEvents(scope: CoroutineScope, onEmit: (event: PlayerEvent) -> Unit) =
    playerEventBus.registerPlayerEvent(
      scope,
      onEmit,
    )

  fun unsubscribeEvents(job: Job) = playerEventBus.unregisterPlayerEvent(job)

  abstract fun initializePlayer(context: Context, subscribeEvents: () -> Unit)
  /**
   * initializePlayer always runs first, so subclasses can load items into a ready player. An empty
   * list only initializes.
   */
  fun start(context: Context, items: List<MediaItemBuilderInfo>, subscribeEvents : () -> Unit) {
    initializePlayer(context, subscribeEvents)

    if(items.isNotEmpty()) {
      loadMediaItems(context, items)
    }
  }

  fun start(context: Context, item: MediaItemBuilderInfo, subscribeEvents : () -> Unit) {
    start(context, listOf(item), subscribeEvents)
  }

  fun start(context: Context, subscribeEvents : () -> Unit) {
    start(context, emptyList(), subscribeEvents)
  }

  abstract val isPlayerInitialized: Boolean

  abstract fun loadMediaItems(context: Context, videos: List<MediaItemBuilderInfo>)

  fun loadMediaItem(context: Context, item: MediaItemBuilderInfo) {
    loadMediaItems(context, listOf(item))
  }

  abstract fun setPlayerView(view: ViewGroup, useDefaultController: Boolean = false)

  abstract fun play()

  abstract fun pause()

  abstract fun mute()

  abstract fun unMute()

  /**
   * The caller supplies unsubscribeEvents, so the implementation decides when during teardown
   * listeners are removed.
   */
  abstract fun stop(unsubscribeEvents: () -> Unit)

  abstract fun isPlaying(): Boolean

  abstract fun isLive(): Boolean

  abstract fun playerIsReady(): Boolean

  abstract fun getLivePositionInfo(): PositionInfo.LivePositionInfo

  abstract fun getOnDemandPositionInfo(): PositionInfo.OnDemandPositionInfo

  abstract fun next()

  abstract fun previous()

  abstract val isAdvPlaying: Boolean

  abstract fun goLive()

  abstract fun seekToPosition(position: Long)

  abstract fun seekTo(increment: Long)

}
