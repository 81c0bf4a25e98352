/*
 * Immutable plugin error record implementing JSONConvertible; timestamp is a Long, while code
 * accepts any Number.
 */
package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

data class PluginError(
    val code: Number,
    val timestamp: Long,
    val message: String
) : JSONConvertible
