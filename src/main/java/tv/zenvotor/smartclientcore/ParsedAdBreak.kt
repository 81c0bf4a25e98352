/*
 * Immutable record of one parsed ad break, implementing JSONConvertible; its numeric fields accept
 * any Number subtype.
 */
package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

data class ParsedAdBreak(
    val adBreakPosition: Number,
    val type: String,
    val requested: Boolean,
    val repeat: Number,
    val limit: Number
) : JSONConvertible
