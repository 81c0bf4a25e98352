/*
 * Kinds of ad events passed to fireRaiEvent on the player facade.
 */
package com.zenvotor.core.model

enum class AdEventType {
    START,
    END,
    PLAY,
    PAUSE,
    LOAD
}
