/*
 * Wires the SDK's tracking use cases to the repositories, data sources, scheduler and preferences
 * held by AppModule, DataModule, NetworkModule and LibraryModule. Interactors are built lazily
 * once and all run in one coroutine context backed by a single supervisor job. Getter properties
 * and factory functions return a fresh object on every call, so interactors share the underlying
 * stores but not those wrapper instances. Each lazy value reads the other modules only when first
 * touched, so it captures their state at that moment.
 */
package ralralio.android.sdk.module

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

import ralralio.android.sdk.core.ExtraInfoInterface
import ralralio.android.sdk.core.ExtraInfoInterfaceImpl
import ralralio.android.sdk.core.Scheduler
import ralralio.android.sdk.core.SchedulerImpl
import ralralio.android.sdk.core.Sessions
import ralralio.android.sdk.core.SessionsImpl
import ralralio.android.sdk.domain.external.AutoTrack
import ralralio.android.sdk.domain.external.GetAndSaveGeoLocalizationData
import ralralio.android.sdk.domain.external.ManualTrack
import ralralio.android.sdk.domain.external.Optout
import ralralio.android.sdk.domain.external.SendAndClean
import ralralio.android.sdk.domain.external.TrackCustomEvent
import ralralio.android.sdk.domain.external.TrackCustomForm
import ralralio.android.sdk.domain.external.TrackCustomMedia
import ralralio.android.sdk.domain.external.TrackCustomPage
import ralralio.android.sdk.domain.external.TrackException
import ralralio.android.sdk.domain.external.TrackUncaughtException
import ralralio.android.sdk.domain.external.UncaughtExceptionHandler
import ralralio.android.sdk.domain.internal.CacheTrackRequest
import ralralio.android.sdk.domain.internal.CacheTrackRequestWithCustomParams
import ralralio.android.sdk.domain.internal.ClearTrackRequests
import ralralio.android.sdk.domain.internal.ExecuteBatchRequest
import ralralio.android.sdk.domain.internal.ExecuteRequest
import ralralio.android.sdk.domain.internal.GetCachedDataTracks
import ralralio.android.sdk.domain.internal.GetRemoteGeoLocalizationData

internal object InteractorModule {

    /**
     * Shared by every interactor through coroutineContext; as a supervisor job, a failing child
     * coroutine does not cancel its siblings or the job.
     */
    internal val job: CompletableJob by lazy { SupervisorJob() }

    // Shared supervisor job running on the SDK's default dispatcher
    internal val coroutineContext: CoroutineContext
        get() = job + AppModule.dispatchers.defaultDispatcher

    /**
     * Builds a new SessionsImpl on each read, so manualTrack, trackCustomPage and optOut each hold
     * their own instance over the same preferences and DAO.
     */
    internal val sessions: Sessions
        get() = SessionsImpl(
            sharedPrefs = AppModule.ralraLioSharedPrefs,
            trackRequestDao = DataModule.trackRequestDao,
            coroutineContext = coroutineContext
        )

    /**
     * A fresh instance per read; the first read also forces the lazy
     * getAndSaveGeoLocalizationData.
     */
    internal val extraInfoInterface: ExtraInfoInterface
        get() = ExtraInfoInterfaceImpl(
            ralraLioSharedPrefs = AppModule.ralraLioSharedPrefs,
            sessionExpirationInMilliSeconds = AppModule.config.sidExpirationTime,
            getAndSaveGeoLocalizationData = getAndSaveGeoLocalizationData
        )

    /**
     * Single instance, so optOut and sendAndClean schedule through the same SchedulerImpl.
     */
    internal val scheduler: Scheduler by lazy {
        SchedulerImpl(
            workManager = NetworkModule.workManager,
            config = AppModule.config
        )
    }

    /**
     * Each call returns a new use case, so every lazy interactor below gets its own cache object
     * over the same trackRequestRepository.
     */
    private fun cacheTrackRequest() = CacheTrackRequest(
        trackRequestRepository = DataModule.trackRequestRepository
    )

    internal fun getCachedDataTracks() = GetCachedDataTracks(
        trackRequestRepository = DataModule.trackRequestRepository
    )

    private fun cacheTrackRequestWithCustomParams() = CacheTrackRequestWithCustomParams(
        trackRequestRepository = DataModule.trackRequestRepository,
        customParamsRepository = DataModule.customParamsRepository
    )

    internal fun executeRequest() = ExecuteRequest(
        trackRequestRepository = DataModule.trackRequestRepository,
        syncRequestsDataSource = DataModule.syncRequestsDataSource
    )
    /**
     * Same shape as executeRequest but builds ExecuteBatchRequest over the batch data source.
     */
    internal fun executePostRequest() = ExecuteBatchRequest(
        trackRequestRepository = DataModule.trackRequestRepository,
        syncBatchRequestsDataSource = DataModule.syncBatchRequestsDataSource
    )

    internal fun clearTrackRequest() = ClearTrackRequests(
        trackRequestRepository = DataModule.trackRequestRepository
    )

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create a single
     * AutoTrack.
     */
    internal val autoTrack by lazy {
        AutoTrack(
            coroutineContext = coroutineContext,
            appState = AppModule.appState,
            cacheTrackRequest = cacheTrackRequestWithCustomParams()
        )
    }

    /**
     * A plain mutable flag that callers can read and set; nothing in this object changes it from
     * false.
     */
    internal var remoteGeoLocalizationIsRunning = false

    private fun getRemoteGeoLocalizationData() = GetRemoteGeoLocalizationData(
        raiBEService = NetworkModule.raiBEService
    )

    /**
     * One geolocation fetcher-and-saver, shared by every ExtraInfoInterfaceImpl built from
     * extraInfoInterface.
     */
    private val getAndSaveGeoLocalizationData by lazy {
        GetAndSaveGeoLocalizationData(
            coroutineContext = coroutineContext,
            getRemoteGeoLocalizationData = getRemoteGeoLocalizationData(),
            ralraLioSharedPrefs = AppModule.ralraLioSharedPrefs
        )
    }

    /**
     * ManualTrack is the only interactor given both the plain and the custom-params cache.
     */
    internal val manualTrack by lazy {
        ManualTrack(
            coroutineContext = coroutineContext,
            sessions = sessions,
            cacheTrackRequest = cacheTrackRequest(),
            cacheTrackRequestWithCustomParams = cacheTrackRequestWithCustomParams()
        )
    }

    internal val trackCustomPage by lazy {
        TrackCustomPage(
            coroutineContext = coroutineContext,
            sessions = sessions,
            cacheTrackRequestWithCustomParams = cacheTrackRequestWithCustomParams()
        )
    }

    /**
     * Event, form, media and exception trackers take only the context and their own custom-params
     * cache, with no sessions.
     */
    internal val trackCustomEvent by lazy {
        TrackCustomEvent(
            coroutineContext = coroutineContext,
            cacheTrackRequestWithCustomParams = cacheTrackRequestWithCustomParams()
        )
    }

    internal val trackCustomForm by lazy {
        TrackCustomForm(
            coroutineContext = coroutineContext,
            cacheTrackRequestWithCustomParams = cacheTrackRequestWithCustomParams()
        )
    }

    internal val trackCustomMedia by lazy {
        TrackCustomMedia(
            coroutineContext = coroutineContext,
            cacheTrackRequestWithCustomParams = cacheTrackRequestWithCustomParams()
        )
    }

    internal val trackException by lazy {
        TrackException(
            coroutineContext = coroutineContext,
            cacheTrackRequestWithCustomParams = cacheTrackRequestWithCustomParams()
        )
    }

    internal val trackUncaughtException by lazy {
        TrackUncaughtException(
            coroutineContext = coroutineContext,
            cacheTrackRequestWithCustomParams = cacheTrackRequestWithCustomParams()
        )
    }

    /**
     * The platform default handler is read once, at first access; a default installed later is not
     * seen by this instance.
     */
    internal val uncaughtExceptionHandler by lazy {
        UncaughtExceptionHandler(
            defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler(),
            application = LibraryModule.application
        )
    }

    /**
     * Receives the shared scheduler, its own sessions instance, app state and a fresh
     * ClearTrackRequests.
     */
    internal val optOut by lazy {
        Optout(
            coroutineContext = coroutineContext,
            sessions = sessions,
            scheduler = scheduler,
            appState = AppModule.appState,
            clearTrackRequests = clearTrackRequest()
        )
    }

    internal val sendAndClean by lazy {
        SendAndClean(
            coroutineContext = coroutineContext,
            scheduler = scheduler
        )
    }
}
