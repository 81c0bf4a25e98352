/*
 * Defines the messages carried by PlayerEventBus. Events with nothing to report are singletons
 * that collectors can match by identity; events carrying a value are classes, created fresh for
 * each send and matched by type.
 */
package com.brarira.player_event

import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Tracks

sealed class PlayerEvent {
    object OnPrepared : PlayerEvent()
    object OnRelease : PlayerEvent()
    object Buffering : PlayerEvent()
    object BufferingEnd : PlayerEvent()
    object Ended : PlayerEvent()
    object OnAdvError : PlayerEvent()
    object AdvMidPoint : PlayerEvent()
    object AdvStarted : PlayerEvent()
    object AdvCompleted : PlayerEvent()
    object AllAdsCompleted : PlayerEvent()
    /**
     * A plain class rather than a data class, so two instances holding the same flag are not
     * equal.
     */
    class OnIsPlayingChanged(val isPlaying: Boolean) : PlayerEvent()
    object OnReady : PlayerEvent()
    class OnTrackChanged(val tracks: Tracks) : PlayerEvent()
    class OnPlayerError(val error: PlaybackException) : PlayerEvent()
    class OnSeek(val position: Long) : PlayerEvent()
    class OnMetadataChanged(val metadata: MediaMetadata) : PlayerEvent()
    object PositionInfo : PlayerEvent()
    object LivePositionInfo : PlayerEvent()
}
