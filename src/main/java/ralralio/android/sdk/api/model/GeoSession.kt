/*
 * Nested session object of the geolocation response. Every field is a nullable String, so absent
 * keys stay null. mapToData reads only country, city, anonym and carrier.
 */
package ralralio.android.sdk.api.model

import com.google.gson.annotations.SerializedName

data class GeoSession(

    @SerializedName("s_id")
    val s_id: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("duration")
    val duration: String?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("anonym")
    val anonym: String?,
    @SerializedName("carrier")
    val carrier: String?,
    @SerializedName("startSession")
    val startSession: String?
)
