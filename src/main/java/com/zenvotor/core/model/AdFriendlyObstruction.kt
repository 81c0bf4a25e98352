/*
 * Pairs an obstruction kind with its view, which may be null.
 */
package com.zenvotor.core.model

import android.view.View

data class AdFriendlyObstruction(
    val type: AdFriendlyObstructionType, val view: View?
)
