package com.brarira.model

sealed class ReactCommand {
    object Init : ReactCommand()
    object Play : ReactCommand()
    object Pause : ReactCommand()
    object SetView : ReactCommand()
    object Mute : ReactCommand()
    object Unmute : ReactCommand()
    object Release : ReactCommand()
    object GoLive : ReactCommand()

    data class LoadItem(
        val url: String,
        val drmLicenseUrl: String?,
        val drmOperator: String?
    ) : ReactCommand()

    /**
     * Relative move by increment, unlike SeekToPosition, which takes an absolute position.
     */
    data class Seek(
        val increment: Long
    ) : ReactCommand()

    data class SeekToPosition(
        val position: Long
    ) : ReactCommand()

    companion object {
        /**
         * Lists every ON_* event name from ReactCommandKt; keep it in step when adding one.
         */
        val callbackList = listOf(
            ON_PLAYER_INSTANCE_STATE_CHANGED,
            ON_IS_PLAYING_CHANGED,
            ON_PLAYER_STATE_CHANGED,
            ON_SEEK_END,
            ON_BUFFER_STATE_CHANGED,
            ON_TIME_UPDATE,
            ON_ERROR,
            ON_CLICK
        )
    }
}
