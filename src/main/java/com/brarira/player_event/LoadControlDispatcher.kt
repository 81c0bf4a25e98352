/*
 * Plugs into ExoPlayer as its load control so that preparation and release can be observed from
 * outside the player, while all buffering policy stays with the library default. Each lifecycle
 * callback first runs the wrapped control and only then posts its event, so the event follows the
 * default control's own setup or teardown. Posting goes through PlayerEventBus.sendEvent, which
 * only launches a coroutine and returns, so the player's callback never waits on listeners.
 */
package com.brarira.player_event

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.Allocator

/**
 * Forwards ExoPlayer's preparation and release callbacks onto the event bus, and hands every
 * callback and buffering decision to a DefaultLoadControl built with its default parameters.
 */
class LoadControlDispatcher(private val eventBus: PlayerEventBus) : LoadControl {
    /**
     * Created once and held for the dispatcher's life, so the allocator, track-selection and
     * buffer state set in one callback are the ones read by the next.
     */
    private val defaultLoadControl = DefaultLoadControl()
    override fun onPrepared() {
        defaultLoadControl.onPrepared()
        eventBus.sendEvent(PlayerEvent.OnPrepared)
    }

    override fun onTracksSelected(
        renderers: Array<out Renderer>,
        trackGroups: TrackGroupArray,
        trackSelections: Array<out ExoTrackSelection>
    ) {
        defaultLoadControl.onTracksSelected(renderers, trackGroups, trackSelections)
    }

    /**
     * Only delegates: no event is posted for a stop, so a stop is not visible on the bus.
     */
    override fun onStopped() {
        defaultLoadControl.onStopped()
    }

    override fun onReleased() {
        defaultLoadControl.onReleased()
        // Posted after the delegate has released its resources, and because sending is
        // asynchronous the event can reach collectors after this method has returned.
        eventBus.sendEvent(PlayerEvent.OnRelease)
    }

    override fun getAllocator(): Allocator {
        return defaultLoadControl.allocator
    }

    override fun getBackBufferDurationUs(): Long {
        return defaultLoadControl.backBufferDurationUs
    }

    override fun retainBackBufferFromKeyframe(): Boolean {
        return defaultLoadControl.retainBackBufferFromKeyframe()
    }

    override fun shouldContinueLoading(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        playbackSpeed: Float
    ): Boolean {
        return defaultLoadControl.shouldContinueLoading(
            playbackPositionUs,
            bufferedDurationUs,
            playbackSpeed
        )
    }

    /**
     * The decision comes entirely from the default thresholds, so playback starts when an
     * unwrapped player would.
     */
    override fun shouldStartPlayback(
        bufferedDurationUs: Long,
        playbackSpeed: Float,
        rebuffering: Boolean,
        targetLiveOffsetUs: Long
    ): Boolean {
        return defaultLoadControl.shouldStartPlayback(
            bufferedDurationUs,
            playbackSpeed,
            rebuffering,
            targetLiveOffsetUs
        )
    }
}
