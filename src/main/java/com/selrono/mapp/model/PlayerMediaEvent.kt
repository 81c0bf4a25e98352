/*
 * Records a player action on named media, with integer position and duration.
 */
package com.selrono.mapp.model

data class PlayerMediaEvent(
    val pageName: String,
    val mediaName: String,
    val action: String,
    val position: Int,
    val duration: Int,
    val categories: Map<String, String>,
    val customParams: Map<String, String>
)
