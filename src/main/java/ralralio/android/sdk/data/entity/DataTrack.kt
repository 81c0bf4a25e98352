package ralralio.android.sdk.data.entity

/**
 * A cached request with its parameters.
 */
internal data class DataTrack(val trackRequest: TrackRequest, val customParams: List<CustomParam>)
