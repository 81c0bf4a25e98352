/*
 * Holds snapshots of playback position, with one shape for on-demand media and one for live
 * streams. Both are read directly from a PlayerInstance through the companion helpers.
 */
package com.brarira.model

import com.brarira.PlayerInstance

sealed class PositionInfo {
    data class OnDemandPositionInfo(
        val duration: Long,
        val currentPosition: Long,
        val bufferedPosition: Long
    )

    data class LivePositionInfo(
        val currentDateTime: Long,
        val liveDateTime: Long
    )

    companion object {
        fun getOnDemandPosition(player: PlayerInstance): OnDemandPositionInfo =
            player.getOnDemandPositionInfo()

        fun getLivePosition(player: PlayerInstance): LivePositionInfo =
            player.getLivePositionInfo()
    }
}
