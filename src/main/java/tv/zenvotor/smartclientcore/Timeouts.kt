/*
 * Groups eight timeout values, each with a default, into one JSONConvertible value.
 */
package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * Fields are typed Number, so both Int and Double values fit.
 */
data class Timeouts(
    val adRequest: Number = 1,
    val adRequestChain: Number = 2,
    val adSlotRequest: Number = 4,
    val contentRequest: Number = 3,
    val nonlinearMaxDuration: Number = 10,
    val videoRequest: Number = 3,
    val vpaidReadiness: Number = 3,
    val vpaidRequest: Number = 1
) : JSONConvertible
