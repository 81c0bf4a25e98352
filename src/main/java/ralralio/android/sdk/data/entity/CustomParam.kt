package ralralio.android.sdk.data.entity

/**
 * A row of custom_params: one tracking parameter of the request [trackId] (deleted with it).
 */
internal data class CustomParam(
    val customParamId: Long,
    val trackId: Long,
    val paramKey: String,
    val paramValue: String
)
