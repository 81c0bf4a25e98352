/*
 * Hooks the shared app state into the Application's activity lifecycle and turns its tracking
 * events into cached track requests. invoke registers the state object as lifecycle callbacks,
 * then installs a receiver on it. Each enabled event is cast to the annotation entity, logged, and
 * handed to the caching interactor on the IO dispatcher inside this class's own scope. A second
 * call registers the callbacks again and replaces the receiver.
 */
package ralralio.android.sdk.domain.external

import android.app.Application
import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ralralio.android.sdk.core.AppState
import ralralio.android.sdk.core.LifecycleReceiver
import ralralio.android.sdk.data.entity.DataAnnotationClass
import ralralio.android.sdk.domain.ExternalInteractor
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.extension.toParam
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.util.CoroutineDispatchers
import ralralio.android.sdk.util.coroutineExceptionHandler

internal class AutoTrack(
    coroutineContext: CoroutineContext,
    private val appState: AppState<DataAnnotationClass>,
    private val cacheTrackRequest: CacheTrackRequestWithCustomParams
) : ExternalInteractor<AutoTrack.Params> {

    /**
     * Parent job of every coroutine this interactor launches; cancelling it stops pending caching
     * work.
     */
    private val _job: CompletableJob = Job()
    override val scope: CoroutineScope = CoroutineScope(_job + coroutineContext)
    private val logger by lazy { AppModule.logger }

    override operator fun invoke(
        invokeParams: Params,
        coroutineDispatchers: CoroutineDispatchers
    ) {
        // Opted out: nothing is registered, so no lifecycle event is ever cached.
        if (invokeParams.isOptOut) return

        appState.also { thisAppState ->
            // The receiver is only installed when the context is an Application
            (invokeParams.context as? Application)?.registerActivityLifecycleCallbacks(thisAppState)?.also { _ ->
                thisAppState.lifecycleReceiver = object : LifecycleReceiver {
                    // Runs for each lifecycle event; events arriving while tracking is disabled
                    // are dropped without logging.
                    override fun onLifecycleEventReceived(event: Any, trackingEnabled: Boolean) {
                        if (trackingEnabled) {
                            (event as DataAnnotationClass).also {
                                logger.info("Received a request from auto track: ${it.trackRequest}")
                                scope.launch(
                                    coroutineDispatchers.ioDispatcher +
                                            coroutineExceptionHandler(logger)
                                ) {
                                    // Caching runs off the main thread; the custom params are
                                    // converted with toParam before being stored with the request.
                                    cacheTrackRequest(
                                        CacheTrackRequestWithCustomParams.Params(
                                            it.trackRequest,
                                            it.trackParams.toParam()
                                        )
                                    ).also { result ->
                                        if (result.isSuccess) {
                                            result.getOrNull()?.also { data ->
                                                logger.debug("Cached auto track request: $data")
                                            }
                                        }
                                        // Checked separately from isSuccess, so a failed Result
                                        // only produces this error log and nothing is rethrown.
                                        result.exceptionOrNull()?.also { throwable ->
                                            logger.error("Error while caching auto track request: $throwable")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Input for invoke: the context must be an Application for anything to happen, and isOptOut
     * short-circuits everything.
     */
    internal data class Params(
        val context: Context,
        val isOptOut: Boolean
    )
}
