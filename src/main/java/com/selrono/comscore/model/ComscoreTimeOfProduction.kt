/*
 * Holds a production time as hour and minute, each nullable, with no range checks.
 */
package com.selrono.comscore.model

data class ComscoreTimeOfProduction(
    val hour: Int?,
    val minute: Int?
)
