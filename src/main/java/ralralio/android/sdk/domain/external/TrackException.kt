/*
 * Turns a Throwable into tracking parameters and caches them with the request.
 * TrackUncaughtException uses the same conversion under another event name. A null message becomes
 * an empty string, and the stack text keeps only its first 1000 characters: a 5000-character trace
 * is stored as its opening 1000.
 */
package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import ralralio.android.sdk.api.RequestType
import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.util.CoroutineDispatchers
import ralralio.android.sdk.util.ExceptionWrapper

/**
 * Caches a caught (or custom: ExceptionWrapper) exception as the event "exception".
 */
internal class TrackException(
    coroutineContext: CoroutineContext,
    cacheTrackRequestWithCustomParams: CacheTrackRequestWithCustomParams
) : CacheInteractor<TrackException.Params>(coroutineContext, cacheTrackRequestWithCustomParams) {

    data class Params(val trackRequest: TrackRequest, val throwable: Throwable, val isOptOut: Boolean)

    override fun invoke(invokeParams: Params, coroutineDispatchers: CoroutineDispatchers) = with(invokeParams) {
        /**
         * The fixed event name "exception" keeps caught errors apart from those the crash handler
         * stores as "uncaughtException".
         */
        cache(trackRequest, throwable.toParams("exception"), isOptOut, coroutineDispatchers)
    }
}

/**
 * The event name under "ct", then "exceptionName", "exceptionMessage" and "exceptionStack" (its start).
 */
internal fun Throwable.toParams(event: String): Map<String, String> = mapOf(
    RequestType.EVENT.value to event,
    "exceptionName" to ((this as? ExceptionWrapper)?.name ?: javaClass.name),
    "exceptionMessage" to ((this as? ExceptionWrapper)?.customMessage ?: message.orEmpty()),
    "exceptionStack" to stackTraceToString().take(1000)
)
