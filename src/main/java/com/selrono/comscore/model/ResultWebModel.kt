/*
 * Data class holding nullable consent maps for purposes, vendors and special features, keyed by
 * string.
 */
package com.selrono.comscore.model

data class ResultWebModel(
    val purpose: Map<String, ConsentWebModel>?,
    val vendor: Map<String, ConsentWebModel>?,
    val specialFeature: Map<String, OptinWebModel>?,
) {
  override fun toString(): String {
    return "ResultConsent(purpose=$purpose, vendor=$vendor, specialFeature=$specialFeature)"
  }
}
