package com.selrono.ralralio.model

/**
 * Player action record tying a media item and page to a position, a duration and categories.
 */
data class PlayerMediaEvent(
  val pageName: String,
  val mediaName: String,
  val action: String,
  val position: Int,
  val duration: Int,
  val categories: Map<String, String>,
)
