/*
 * Immutable value holder grouping s_id, a session start string and geolocation data.
 */
package ralralio.android.sdk.data.model

data class ExtraInformation(
    val s_id: String,
    val sessionStart: String,
    val geoLocalizationData: GeoLocalizationData
)
