@file:JvmName("AdsDataKt")

package com.zenvotor.core.model

import java.util.Date

fun AdsData?.hasAd(): Boolean {
    return this != null && this.currentAd != null
}

fun AdsData?.hasNoAd(): Boolean {
    return !hasAd()
}

/**
 * True when the index equals the total, e.g. 3 of 3; defaults 0/0 also count.
 */
fun AdsData.isLastAd(): Boolean {
    return currentAdIndex == totalAds.toInt()
}

fun AdsType.uniqueKey(): String{
    return "${name}_${Date().time}"
}
