package com.selrono.ralralio.model

/**
 * A click from JS: its name and its parameters under numeric keys (read by RalraLioTracker and Mapp).
 */
data class ClickEvent(
  val name: String,
  val params: Map<String, String>,
)
