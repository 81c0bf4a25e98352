package com.selrono.ralralio.model

/**
 * User profile attributes. The birthday may be null, and the personalization flag is required.
 */
data class UserData(
  val gender: String,
  val ua: String,
  val birthday: BirthdayData?,
  val personalizzazione: Boolean,
)
