package com.zenvotor.core.model

import tv.zenvotor.smartclientcore.PublicAd

/**
 * totalAds is a Number, and callers compare it after toInt truncation.
 */
data class AdsData(
    var currentAdIndex: Int = 0,
    val totalAds: Number = 0,
    var currentAd: PublicAd? = null,
    var type: AdsType? = null
)
