/*
 * Holds a boolean state plus a numeric threshold and value; defaults are false and zero.
 */
package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

data class ViewabilityState(
    val state: Boolean = false,
    val threshold: Number = 0,
    val value: Number = 0
) : JSONConvertible
