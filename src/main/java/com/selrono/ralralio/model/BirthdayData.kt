/*
 * Birth date held as separate integer year, month and day fields.
 */
package com.selrono.ralralio.model

data class BirthdayData(val year: Int, val month: Int, val day: Int)
