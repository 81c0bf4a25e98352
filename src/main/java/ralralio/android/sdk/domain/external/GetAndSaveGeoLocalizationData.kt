/*
 * Fetches geolocation data from the configured endpoint and stores the response in shared
 * preferences, in the background. invoke launches one coroutine on the IO dispatcher in this
 * class's own scope, builds the request URL from the endpoint plus the stored ever id and session
 * id, and calls the remote interactor. The saved-response, failed-call and blank-endpoint paths
 * each clear the module-wide remoteGeoLocalizationIsRunning flag.
 */
package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ralralio.android.sdk.data.RalraLioSharedPrefs
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.EVER_ID
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.SID
import ralralio.android.sdk.domain.ExternalInteractor
import ralralio.android.sdk.domain.internal.GetRemoteGeoLocalizationData
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.module.InteractorModule
import ralralio.android.sdk.util.CoroutineDispatchers
import ralralio.android.sdk.util.coroutineExceptionHandler

internal class GetAndSaveGeoLocalizationData(
    coroutineContext: CoroutineContext,
    private val getRemoteGeoLocalizationData: GetRemoteGeoLocalizationData,
    private val ralraLioSharedPrefs: RalraLioSharedPrefs
) : ExternalInteractor<Unit> {

    private val _job: CompletableJob = Job()
    override val scope: CoroutineScope = CoroutineScope(_job + coroutineContext)
    private val logger by lazy { AppModule.logger }
    /**
     * Read once on first use; a missing endpoint becomes an empty string, which the blank check
     * below rejects.
     */
    private val geoLocalizationEndPoint: String by lazy {
        AppModule.config.geoLocalizationEndpoint.orEmpty()
    }

    override operator fun invoke(
        invokeParams: Unit,
        coroutineDispatchers: CoroutineDispatchers
    ) {
        scope.launch(
            coroutineDispatchers.ioDispatcher + coroutineExceptionHandler(logger)
        ) {
            // The URL carries b_id from EVER_ID and s_id from SID as query parameters, in that
            // order.
            if (geoLocalizationEndPoint.isNotBlank()) {
                "$geoLocalizationEndPoint?b_id=${ralraLioSharedPrefs.sharedPreferences.getString(EVER_ID, null)}&s_id=${ralraLioSharedPrefs.sharedPreferences.getString(SID, "") ?: ""}".also {
                    getRemoteGeoLocalizationData(it).also { result ->
                        if (result.isSuccess) {
                            result.getOrNull()?.also { response ->
                                ralraLioSharedPrefs.setGeoLocalizationDataResponse(response)
                                // The flag is cleared here only when a non-null response was
                                // saved.
                                InteractorModule.remoteGeoLocalizationIsRunning = false
                            }
                        }
                        result.exceptionOrNull()?.also { throwable ->
                            logger.error("Error while call the Geo Localization service, url $it, error ${throwable.message}")
                            InteractorModule.remoteGeoLocalizationIsRunning = false
                        }
                    }
                }
            } else {
                // Blank endpoint: no request is made, but the flag is still cleared so it does not
                // stay set.
                logger.warn("Warning invalid url $geoLocalizationEndPoint")
                InteractorModule.remoteGeoLocalizationIsRunning = false
            }
        }
    }
}
