/*
 * Defines player commands as a sealed hierarchy. Argument-free commands are singletons, while
 * loading and seeking are data classes carrying their values. The string constants below name
 * states, position fields and callback events.
 */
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

    /**
     * Both DRM fields are nullable, so a load may carry no DRM details at all.
     */
    data class LoadItem(
        val url: String,
        val drmLicenseUrl: String?,
        val drmOperator: String?
    ) : ReactCommand()

    /**
     * Seek holds an increment, whereas SeekToPosition holds a position directly.
     */
    data class Seek(
        val increment: Long
    ) : ReactCommand()

    data class SeekToPosition(
        val position: Long
    ) : ReactCommand()

    companion object {
        /**
         * Lists every ON_* event name defined below; keep it in step when adding one.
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

/**
 * INIT's value differs from its name: the string used is "initialized".
 */
const val INIT: String = "initialized"

const val PLAY = "play"
const val PAUSE = "pause"
const val RELEASE = "release"

/**
 * CURRENT_POSITION, BUFFERED_POSITION and DURATION match OnDemandPositionInfo's fields;
 * CURRENT_DATE_TIME and LIVE_DATE_TIME match LivePositionInfo's.
 */
const val CURRENT_POSITION = "currentPosition"
const val BUFFER_START = "bufferStart"
const val BUFFERED_POSITION = "bufferedPosition"
const val DURATION = "duration"
const val CURRENT_DATE_TIME = "currentDateTime"
const val LIVE_DATE_TIME = "liveDateTime"
const val BUFFER_END = "bufferEnd"
const val END = "end"
const val ERROR = "error"
const val SEEK_END = "seekEnd"

const val ON_PLAYER_INSTANCE_STATE_CHANGED = "onPlayerInstanceStateChanged"
const val ON_IS_PLAYING_CHANGED = "onIsPlayingChanged"
const val ON_PLAYER_STATE_CHANGED = "onPlayerStateChanged"
const val ON_SEEK_END = "onSeekEnd"
const val ON_BUFFER_STATE_CHANGED = "onBufferStateChanged"
const val ON_TIME_UPDATE = "onTimeUpdate"
const val ON_ERROR = "onError"
/**
 * ON_CLICK's value is "onPlayerViewClick", which does not follow the constant's name.
 */
const val ON_CLICK = "onPlayerViewClick"


/**
 * On-demand and live time updates use separate names, in line with the two PositionInfo shapes.
 */
const val TIME_UPDATE = "timeUpdate"
const val LIVE_TIME_UPDATE = "timeLiveUpdate"

const val READY = "ready"
