/*
 * Pairs two nullable flags, so null stays distinct from false.
 */
package com.selrono.comscore.model

data class ConsentWebModel(
    val consent: Boolean?,
    val legint: Boolean?
)
