/*
 * Fetches geo-localization data from the backend service for the string passed in as the
 * interactor's parameter.
 */
package ralralio.android.sdk.domain.internal

import ralralio.android.sdk.api.datasource.RaiBEService
import ralralio.android.sdk.api.model.GeoLocalizationDataResponse
import ralralio.android.sdk.domain.InternalInteractor

internal class GetRemoteGeoLocalizationData(
    private val raiBEService: RaiBEService
) : InternalInteractor<String, GeoLocalizationDataResponse> {

    /**
     * runCatching turns any exception from the service call into Result.failure, so callers check
     * the Result instead of catching.
     */
    override suspend fun invoke(invokeParams: String): Result<GeoLocalizationDataResponse> =
        runCatching {
            raiBEService.getGeoLocalizationData(invokeParams)
        }
}
