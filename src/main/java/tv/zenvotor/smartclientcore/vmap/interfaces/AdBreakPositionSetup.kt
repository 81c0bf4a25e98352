package tv.zenvotor.smartclientcore.vmap.interfaces

import tv.zenvotor.smartclientcore.AdLinearityType
import tv.zenvotor.smartclientcore.Generated
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

@Generated
data class AdBreakPositionSetup      (
    val tag: String?,
    val type: AdLinearityType = AdLinearityType.LINEAR,
    val response: String? = null,
    val preroll: AdBreak? = null,
    val midroll: AdBreak? = null,
    val postroll: AdBreak? = null,
    val overlay: AdBreak? = null) : JSONConvertible {

    companion object {
        // Builds a setup without a tag, using the default linear type
        operator fun invoke(
            response: String? = null,
            preroll: AdBreak? = null,
            midroll: AdBreak? = null,
            postroll: AdBreak? = null,
            overlay: AdBreak? = null) : AdBreakPositionSetup = AdBreakPositionSetup(null,
            AdLinearityType.LINEAR ,response,  preroll, midroll, postroll,  overlay)
    }
}
