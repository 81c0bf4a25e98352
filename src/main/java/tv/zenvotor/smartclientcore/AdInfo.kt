package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

@Generated
public data class AdInfo(
    public val adId: String,
    public val title: String,
    public val variant: AD_VARIANT,
    public val skippable: Boolean,
    public val duration: Number,
    public val currentTime: Number,
    public val universalAdId: UniversalAdID,
    public val universalAdIds: kotlin.Array<UniversalAdID>,
    public val currentCommercial: Number,
    public val currentClip: Number,
    public val totalPlayableClips: Number,
    public val totalPlayableCommercials: Number,
    public val totalCommercials: Number,
    public val totalClips: Number,
) : JSONConvertible
