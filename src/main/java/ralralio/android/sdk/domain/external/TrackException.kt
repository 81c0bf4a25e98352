package ralralio.android.sdk.domain.external

import kotlin.coroutines.CoroutineContext
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.util.CoroutineDispatchers

internal class TrackException(
    coroutineContext: CoroutineContext,
    cacheTrackRequestWithCustomParams: CacheTrackRequestWithCustomParams
) : CacheInteractor<Throwable>(coroutineContext, cacheTrackRequestWithCustomParams) {

    override fun invoke(invokeParams: Throwable, coroutineDispatchers: CoroutineDispatchers): Unit = TODO("issue 7")
}
