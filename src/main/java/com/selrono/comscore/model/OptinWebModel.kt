/*
 * Wraps one nullable opt-in flag, so null stays distinct from false.
 */
package com.selrono.comscore.model

data class OptinWebModel(
    val optin: Boolean?
)
