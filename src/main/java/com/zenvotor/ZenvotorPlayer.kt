/*
 * Adapts an ExoPlayer to the ZenvotorPlayerFacade interface used by the ad SDK. Callers register
 * one callback per event, and fireEvent invokes it for events raised here and by other callers.
 * load succeeds only when the constructor's playerState flow reports STATE_READY within three
 * seconds. status starts ON and gates load and releaseContent. Most other facade queries return
 * fixed values rather than reading the player.
 */
package com.zenvotor

import android.util.Log
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.zenvotor.core.ZenvotorPlayerFacade
import com.zenvotor.core.model.AdEventType
import com.zenvotor.core.model.ZenvotorStatus
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import tv.zenvotor.smartclientcore.PLAYER_EVENT_MAP
import tv.zenvotor.smartclientcore.interfaces.ContentSource
import tv.zenvotor.smartclientcore.interfaces.DeviceType
import tv.zenvotor.smartclientcore.interfaces.EnvironmentVars
import tv.zenvotor.smartclientcore.interfaces.FriendlyObstruction
import tv.zenvotor.smartclientcore.interfaces.MediaError

abstract class ZenvotorPlayer(
    private val player: ExoPlayer,
    val playerState: MutableStateFlow<Int>
) : ZenvotorPlayerFacade {

    /**
     * Declared OFF but set to ON by the init block below, so every constructed instance starts ON.
     */
    final override var status = ZenvotorStatus.OFF
    override fun shutOff() {
        super<ZenvotorPlayerFacade>.shutOff()
    }

    /**
     * Holds at most one callback per event; fireEvent does nothing for an event with no entry.
     */
    private val eventCallbackMap: MutableMap<PLAYER_EVENT_MAP, () -> Unit> = mutableMapOf()
    override fun fireEvent(event: PLAYER_EVENT_MAP) {
        eventCallbackMap[event]?.invoke()
    }
    private val adCallbackMap: MutableMap<AdEventType, () -> Unit> = mutableMapOf()
    override fun fireRaiEvent(event: AdEventType) {
        adCallbackMap[event]?.invoke()
    }

    init {
        status = ZenvotorStatus.ON
    }

    /**
     * Any exception from shutOff is printed and swallowed rather than passed to the caller.
     */
    override fun dispose() {
        Log.i("ZenvotorViewManager","facade :  "+this+" disposed")
        try {
            shutOff()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun addEventListener(event: PLAYER_EVENT_MAP, callback: () -> Unit) {
        // A second registration for the same event replaces the first callback.
        eventCallbackMap[event] = callback
    }

    override fun getCurrentContentSource(): ContentSource {
        return ContentSource("", 0.0)
    }

    override fun getEnvironmentVars(adBreakType: String): EnvironmentVars {
        return EnvironmentVars(deviceType = DeviceType.MOBILE)
    }

    override fun getError(): MediaError {
        Log.i("ZenvotorViewManager","getError")
        return MediaError(0, "")
    }

    override fun getFriendlyObstructions(): Array<FriendlyObstruction> {
        return arrayOf()
    }

    override fun getVolume(): Double {
        return 1.0
    }

    override fun handshakeVersion(apiFacade: String): String {
        return "3.2"
    }

    override fun isMuted(): Boolean {
        return player.volume == 0f
    }

    override fun isPaused(): Boolean {
        // True whenever the player is not actively playing, including while buffering or idle, not
        // only after pause.
        return player.isPlaying.not()
    }

    override suspend fun load(
        url: String,
        autoPlay: Boolean,
        disableSeeking: Boolean
    ): Boolean {
        Log.i("ZenvotorViewManager","load - "+url)
        // Once status is OFF nothing is loaded and no ERROR event is fired.
        if (status == ZenvotorStatus.OFF) return false
        player.apply {
            // An empty url keeps the current media item and only re-prepares and plays it.
            if(url==""){
                Log.w("ZenvotorViewManager","url video")
            } else {
                Log.w("ZenvotorViewManager","play adv")
                setMediaItem(MediaItem.Builder().setUri(url).build())
            }
                playWhenReady = autoPlay
                prepare()
                play()
        }

        // Completed at most once: a later complete call, after READY or after the timeout, is
        // ignored.
        val deferred = CompletableDeferred<Boolean>()

        // Succeeds once the player reports READY; a timeout or failure resolves to false.
        val collectionJob = CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                withTimeout(3000) {
                    // A StateFlow replays its current value, so if playerState already holds
                    // READY, load resolves true at once; collect never ends by itself, so only
                    // READY or the 3000 ms timeout, which throws into runCatching, completes the
                    // deferred.
                    playerState.collect { playbackState ->
                        if (playbackState == Player.STATE_READY) {
                            deferred.complete(true)
                        }
                    }
                }
            }.onFailure {
                deferred.complete(false)
            }
        }
        val result = deferred.await()
        // Stops the collector, which is still running after a READY result.
        collectionJob.cancel()
        if(result.not()){
            // Failure is reported to the registered ERROR callback before returning false.
            fireEvent(PLAYER_EVENT_MAP.ERROR)
        }
        return result
    }

    override fun mute() {

    }

    override suspend fun lockContent(): ContentSource {
        Log.i("ZenvotorViewManager","lockContent")
        return ContentSource("", 0.0)
    }

    override fun pause() {
        player.pause()
    }

    override fun play() {
        player.play()
    }

    override suspend fun releaseContent(): Boolean {
        Log.i("ZenvotorViewManager","releaseContent")
        try {
            // Removes the first playlist entry; an exception here is only logged and does not
            // change the result.
            player.removeMediaItem(0)
        } catch (e: Exception) {
            Log.e("Exception", Log.getStackTraceString(e))
        }
        return status != ZenvotorStatus.OFF
    }


    override fun removeEventListener(event: PLAYER_EVENT_MAP, callback: () -> Unit) {
        // Drops the entry for event whatever callback is passed, since the map keeps one callback
        // per event.
        eventCallbackMap.remove(event)
    }

    override fun seek(offset: Double) {

    }

    override fun setVolume(volume: Double) {

    }

    override fun unmute() {

    }
}
