/*
 * Holds the geolocation response that Gson parses and converts it into the SDK's
 * GeoLocalizationData model.
 */
package ralralio.android.sdk.api.model

import com.google.gson.annotations.SerializedName

import ralralio.android.sdk.data.model.GeoLocalizationData

data class GeoLocalizationDataResponse(

    @SerializedName("st_p")
    val st_p: String?,
    @SerializedName("b_id")
    val b_id: String?,
    @SerializedName("session")
    val session: GeoSession?,
    @SerializedName("dy_p")
    val dy_p: String?,
    @SerializedName("x_c_u_a")
    val x_c_u_a: String?,
)

/**
 * Defined on the nullable type, so a null response, session or field maps to an empty string. Only
 * the four session fields and x_c_u_a are copied; the other fields are not.
 */
internal fun GeoLocalizationDataResponse?.mapToData(): GeoLocalizationData {
    return GeoLocalizationData(
        country = this?.session?.country.orEmpty(),
        city = this?.session?.city.orEmpty(),
        anonym = this?.session?.anonym.orEmpty(),
        carrier = this?.session?.carrier.orEmpty(),
        xClientUserAgent = this?.x_c_u_a.orEmpty()
    )
}
