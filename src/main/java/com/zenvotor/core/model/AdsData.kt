/*
 * Tracks which ad of a break is playing, with extensions for null-tolerant ad checks and per-type
 * keys.
 */
package com.zenvotor.core.model

import tv.zenvotor.smartclientcore.PublicAd
import java.util.Date

data class AdsData(
    var currentAdIndex: Int = 0,
    val totalAds: Number = 0,
    var currentAd: PublicAd? = null,
    var type: AdsType? = null
)

fun AdsData?.hasAd(): Boolean {
    return this != null && this.currentAd != null
}

/**
 * Also true when the receiver itself is null.
 */
fun AdsData?.hasNoAd(): Boolean {
    return !hasAd()
}

fun AdsData.isLastAd(): Boolean {
    // With totalAds 3, this is true only at index 3, not at 2; a fractional count such as 2.9
    // truncates to 2.
    return currentAdIndex == totalAds.toInt()
}

fun AdsType.uniqueKey(): String{
    // The key is the enum name, an underscore and the current epoch milliseconds, so calls in the
    // same millisecond give equal keys.
    return "${name}_${Date().time}"
}
