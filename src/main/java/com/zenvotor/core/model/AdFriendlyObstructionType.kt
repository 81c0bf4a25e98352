package com.zenvotor.core.model

/*
 * 'skip' 'click' 'progress' 'layer' 'ad_countdown'
 */
enum class AdFriendlyObstructionType(val type:String) {
    /**
     * The type field keeps the lowercase string, independent of the enum name.
     */
    SKIP("skip"),
    CLICK("click"),
    PROGRESS("progress"),
    LAYER("layer"),
    AD_COUNTDOWN("ad_countdown")
}
