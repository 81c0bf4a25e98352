/*
 * Holds a date as three plain integers, with no range checks.
 */
package com.selrono.mapp.model

data class BirthdayData(
    val year: Int,
    val month: Int,
    val day: Int
)
