/*
 * Wraps an ExoPlayer behind the PlayerInstance contract. initializePlayer builds the player with a
 * load control that reports to playerEventBus and registers this object as its listener.
 * loadMediaItems replaces the playlist and prepares it paused, and the control methods forward to
 * the player whenever one exists. Listener callbacks turn playback changes into PlayerEvent
 * messages and keep lastState and the live window up to date. Calls go in this order:
 * initializePlayer, then loadMediaItems and setPlayerView; once stop releases the player,
 * forwarding calls do nothing and the getters fall back to zero or false.
 */
package com.brarira.exoplayer

import android.content.Context
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.brarira.PlayerInstance
import com.brarira.model.DrmInfo
import com.brarira.model.MediaItemBuilderInfo
import com.brarira.model.PositionInfo
import com.brarira.player_event.LoadControlDispatcher
import com.brarira.player_event.PlayerEvent

internal class ExoPlayerInstance : PlayerInstance(), Player.Listener {

    /**
     * Volume saved by mute and restored by unMute; it starts at 0, so unMute without an earlier
     * mute sets the volume to silence.
     */
    private var lastVolume = 0F



    /**
     * True from initializePlayer until stop sets player back to null.
     */
    override val isPlayerInitialized: Boolean
        get() = player != null

    private var player: ExoPlayer? = null

    /**
     * Refilled on each STATE_READY with the last window of the current timeline; until then
     * getLivePositionInfo reads whatever a newly constructed Window holds.
     */
    val window = Timeline.Window()


    override fun initializePlayer(context: Context, subscribeEvents: () -> Unit) {
        val trackSelector = DefaultTrackSelector(context)
        player = ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setLoadControl(LoadControlDispatcher(playerEventBus))
            .build()
        player?.addListener(this)
        // subscribeEvents is invoked only after the player exists and this listener is attached to
        // it.
        subscribeEvents()
    }

    override fun loadMediaItems(
        context: Context,
        videos: List<MediaItemBuilderInfo>
    ) {
        // Precondition: initializePlayer must have run and stop must not have run since.
        if (!isPlayerInitialized)
            throw IllegalStateException("Player must be initialized before load items")

        // One factory serves every item, so a DRM provider set for one item stays in effect for
        // later items in this call that have no drmInfo.
        val mediaSourceFactory = DefaultMediaSourceFactory(context)
        videos.forEachIndexed { index, video ->
            val mediaItemBuilder = MediaItem.Builder().setUri(video.url)
            val drmProvider = getDrmProvider(context, video.drmInfo)
            drmProvider?.let { drm -> mediaSourceFactory.setDrmSessionManagerProvider { drm } }
            val mediaSource = mediaSourceFactory.createMediaSource(mediaItemBuilder.build())
            // Thrown per item after its source is built, so a failure at index 1 leaves the old
            // playlist cleared, item 0 added and prepare never reached.
            if (video.advUrl.isNotBlank() && context !is AdViewProvider)
                error("Context must implements AdViewProvider to play ads")
            // Only the previous playlist is dropped, not the items added in this call
            if (index == 0)
                player?.clearMediaItems()
            player?.addMediaSource(mediaSource)
        }
        // Loaded paused; playback starts only on a later play().
        player?.playWhenReady = false
        player?.prepare()
    }

    override fun setPlayerView(view: ViewGroup, useDefaultController: Boolean) {
        if (view is StyledPlayerView) {
            // Clearing first detaches the view from whatever player it held before binding the
            // current one.
            view.player = null
            view.player = player
            view.useController = useDefaultController
        } else throw IllegalStateException("In ExoPlayer implementation, view must be a StyledPlayerView")
    }

    /**
     * The release happens only when a player exists, but the state reset and the removal of
     * pending positionRunnable posts always run, so a second stop is harmless.
     */
    override fun stop(unsubscribeEvents: () -> Unit) {
        player?.let {
            it.removeListener(this)
            it.release()
            unsubscribeEvents()
        }
        player = null
        lastState = ExoPlayer.STATE_IDLE
        positionHandler.removeCallbacks(positionRunnable)
    }

    override fun play() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    override fun next() {
        player?.seekToNextMediaItem()
    }

    override fun previous() {
        player?.seekToPreviousMediaItem()
    }

    /**
     * Relative seek; a negative increment goes back, so position 30000 with increment -10000 seeks
     * to 20000.
     */
    override fun seekTo(increment: Long) {
        player?.let {
            it.seekTo(it.currentPosition + increment)
        }
    }

    override fun seekToPosition(position: Long) {
        player?.seekTo(position)
    }

    /**
     * Seeks to the current item's default position, the same point that getLivePositionInfo's
     * second value is built from.
     */
    override fun goLive() {
        player?.seekToDefaultPosition()
    }

    /**
     * Each value falls back to 0 without a player; ExoPlayer itself reports C.TIME_UNSET as
     * duration while it is unknown.
     */
    override fun getOnDemandPositionInfo(): PositionInfo.OnDemandPositionInfo {
        return PositionInfo.OnDemandPositionInfo(
            player?.duration ?: 0L,
            player?.currentPosition ?: 0L,
            player?.bufferedPosition ?: 0L
        )
    }

    /**
     * Adds the window start to the player-relative positions, so a start of 1000000 and a position
     * of 5000 give 1005000; the second value is the window start plus the default position.
     */
    override fun getLivePositionInfo(): PositionInfo.LivePositionInfo {
        return PositionInfo.LivePositionInfo(
            window.windowStartTimeMs + (player?.currentPosition ?: 0L),
            window.windowStartTimeMs + window.defaultPositionMs
        )
    }

    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    /**
     * This is updated from playback-state callbacks and reset by stop.
     */
    private var lastState = ExoPlayer.STATE_IDLE

    /**
     * Answers from lastState, which stop resets to idle, rather than querying the player.
     */
    override fun playerIsReady(): Boolean {
        return lastState == ExoPlayer.STATE_READY
    }

    override val isAdvPlaying: Boolean
        get() = player?.isPlayingAd ?: false

    /**
     * Chooses the builder by subtype; null or any other subtype returns null and leaves the
     * factory's DRM provider unchanged.
     */
    private fun getDrmProvider(context: Context, drmInfo: DrmInfo?): DefaultDrmSessionManager? {
        if (drmInfo is DrmInfo.QueryParamDrm)
            return buildQueryParamDrm(context, drmInfo)
        if (drmInfo is DrmInfo.NagraDrm)
            return buildNagraDrm(context, drmInfo)
        return null
    }

    private fun buildNagraDrm(context: Context, drmInfo: DrmInfo.NagraDrm): DefaultDrmSessionManager {
        val drmCallback = buildDrmCallback(context, drmInfo.licenseUrl, drmInfo.userAgent)
        // The token is sent as a request header on every license request.
        drmCallback.setKeyRequestProperty("nv-authorizations", drmInfo.token)
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(drmInfo.uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .setMultiSession(false)
            .build(drmCallback)
    }

    private fun buildQueryParamDrm(context: Context, drmInfo: DrmInfo.QueryParamDrm): DefaultDrmSessionManager {
        val drmCallback = buildDrmCallback(context, drmInfo.licenseUrl, drmInfo.userAgent)
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(drmInfo.uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .setKeyRequestParameters(drmInfo.param)
            .setMultiSession(false)
            .build(drmCallback)
    }

    private fun buildDrmCallback(
        context: Context,
        licenseUrl: String,
        userAgent: String
    ): HttpMediaDrmCallback {
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(Util.getUserAgent(context, userAgent))
            .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
            .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
            .setAllowCrossProtocolRedirects(true)
        // The true flag makes licenseUrl win over any license URL that the media declares.
        return HttpMediaDrmCallback(licenseUrl, true, dataSourceFactory)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            ExoPlayer.STATE_READY -> {
                player?.let {
                    // Stores the last window, with shuffle off, so that live position info has a
                    // start time and default position.
                    it.currentTimeline.getWindow(it.currentTimeline.getLastWindowIndex(false), window)
                }
                // lastState still holds the previous state here, so BufferingEnd is sent only when
                // ready directly follows buffering.
                if (lastState == ExoPlayer.STATE_BUFFERING)
                    playerEventBus.sendEvent(PlayerEvent.BufferingEnd)
                playerEventBus.sendEvent(PlayerEvent.OnReady)
                // Runs the position runnable once right away on every ready state.
                positionRunnable.run()
            }
            ExoPlayer.STATE_BUFFERING ->
                playerEventBus.sendEvent(PlayerEvent.Buffering)
            ExoPlayer.STATE_ENDED ->
                playerEventBus.sendEvent(PlayerEvent.Ended)
        }
        // Updated only after the when, so the branches above compare against the previous state.
        lastState = playbackState
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)
        playerEventBus.sendEvent(PlayerEvent.OnTrackChanged(tracks))
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        super.onMediaMetadataChanged(mediaMetadata)
        playerEventBus.sendEvent(PlayerEvent.OnMetadataChanged(mediaMetadata))
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        playerEventBus.sendEvent(PlayerEvent.OnIsPlayingChanged(isPlaying))
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        playerEventBus.sendEvent(PlayerEvent.OnPlayerError(error))
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        // Only seeks are reported; item transitions and other discontinuities send nothing, and
        // currentPosition already holds the new position.
        if (reason == Player.DISCONTINUITY_REASON_SEEK)
            playerEventBus.sendEvent(PlayerEvent.OnSeek(player?.currentPosition ?: 0L))
    }

    override fun isLive(): Boolean {
        return player?.isCurrentMediaItemDynamic ?: false
    }

    override fun mute() {
        // A second mute without an unMute in between keeps the volume recorded by the first.
        if (player?.volume != 0F) lastVolume = player?.volume ?: 0F
        player?.volume = 0F
    }

    override fun unMute() {
        // Restores whatever the last mute recorded, including 0 if mute has never run.
        player?.volume = lastVolume
    }
}
