/*
 * Holds an airing date as year, month and day, each nullable, with no range checks.
 */
package com.selrono.comscore.model

data class ComscoreDateOfTvAiring(
    val year: Int?,
    val month: Int?,
    val day: Int?
)
