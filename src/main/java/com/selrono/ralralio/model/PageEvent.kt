package com.selrono.ralralio.model

/**
 * Page-view record with optional search text, category and parameter maps, and user data.
 */
data class PageEvent(
  val name: String,
  val search: String?,
  val categories: Map<String, String>?,
  val params: Map<String, String>?,
  val userCategories: UserData?,
)
