/*
 * The React-hosted player surface. It borrows the shared player instance from PlayerModule when
 * built and forwards taps to JavaScript as ON_CLICK events. It pauses through the module when
 * hidden and resumes only if it was playing. On detach it releases the player only when it is the
 * module's last and active view.
 */
package com.brarira

import android.annotation.SuppressLint
import android.util.Log
import android.view.View

import com.brarira.model.ON_CLICK
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.exoplayer2.ui.StyledPlayerView

@SuppressLint("ViewConstructor")

class PlayerView(context: ThemedReactContext) : StyledPlayerView(context) {
  /**
   * Assigned only if PlayerModule is found in init. Reading it before assignment throws.
   */
  private lateinit var playerInstance: PlayerInstance
  private var wasPlayingWhenHidden: Boolean = false

  init {
    (context.getNativeModule(PlayerModule::class.java))?.let { playerModule ->
      this.playerInstance = playerModule.playerInstance;
    }

    this.setOnClickListener {
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(ON_CLICK, null);
    }
  }

  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    val context = context as ReactContext
    // In audio mode, playback continues while hidden. GONE matches neither branch.
    if (visibility == View.INVISIBLE && !PlayerModule.isAudio) {
      wasPlayingWhenHidden = playerInstance.isPlaying()
      val playerModule = context.getNativeModule(PlayerModule::class.java)
      playerModule?.pause(id)
    } else if (visibility == View.VISIBLE && wasPlayingWhenHidden) {
      wasPlayingWhenHidden = false
      val playerModule = context.getNativeModule(PlayerModule::class.java)
      playerModule?.play(id)
    }
  }


  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    val context = context as ReactContext
    // Unbinds the player from this view before any release.
    this.player = null;

    Log.d("BrariraViewManager", "onDetactedFromWindow $id")
    val playerModule = context.getNativeModule(PlayerModule::class.java)

    // If another view's id is in either field, the player keeps running.
    if (playerModule != null && playerModule.lastViewId == id && playerModule.lastViewActiveId == id) {
      playerModule.release(id)
    }
  }
}
