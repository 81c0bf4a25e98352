/*
 * Holds a registry name and value as two required JSONConvertible strings.
 */
package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

data class UniversalAdID(
    val idRegistry: String,
    val idValue: String
) : JSONConvertible
