/*
 * Groups user attributes in which only the nested birthday may be null.
 */
package com.selrono.mapp.model

data class UserData(
    val gender: String,
    val ua: String,
    val birthday: BirthdayData?,
    val personalizzazione: Boolean
)
