/*
 * Retrofit interface with one suspending GET that takes its full URL from each call through @Url
 * and decodes the body into GeoLocalizationDataResponse.
 */
package ralralio.android.sdk.api.datasource

import ralralio.android.sdk.api.model.GeoLocalizationDataResponse
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

internal interface RaiBEService {
    @GET
    @Headers("Content-Type: application/json")
    suspend fun getGeoLocalizationData(@Url url: String): GeoLocalizationDataResponse
}
