/*
 * Describes a named page event where every other field may be null.
 */
package com.selrono.mapp.model

data class PageEvent(
    val name: String,
    val search: String?,
    val categories: Map<String, String>?,
    val params: Map<String, String>?,
    val userCategories: UserData?
)
