/*
 * Implements the SDK facade as a lazily created singleton whose state lives in the AppModule,
 * InteractorModule and LibraryModule holders. init publishes the application, configuration and
 * logger to those holders, settles the everId and app version in shared preferences, then starts
 * scheduling, crash handling and auto tracking. Each track call builds a TrackRequest through
 * newTrackRequest. It then hands that request, with the opt-out flag, to an InteractorModule use
 * case run on AppModule.dispatchers.
 */
package ralralio.android.sdk.core

import android.app.Application
import android.content.Context
import ralralio.android.sdk.Config
import ralralio.android.sdk.ExceptionType
import ralralio.android.sdk.Logger
import ralralio.android.sdk.RalraLio
import ralralio.android.sdk.RalraLioConfiguration
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.APP_VERSION
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.EVER_ID
import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.data.model.ExtraInformation
import ralralio.android.sdk.domain.external.AutoTrack
import ralralio.android.sdk.domain.external.SendAndClean
import ralralio.android.sdk.domain.external.TrackCustomEvent
import ralralio.android.sdk.domain.external.TrackCustomMedia
import ralralio.android.sdk.domain.external.TrackCustomPage
import ralralio.android.sdk.events.ActionEvent
import ralralio.android.sdk.events.MediaEvent
import ralralio.android.sdk.events.PageViewEvent
import ralralio.android.sdk.extension.getAppVersionCode
import ralralio.android.sdk.extension.getAppVersionName
import ralralio.android.sdk.extension.resolution
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.module.InteractorModule
import ralralio.android.sdk.module.LibraryModule
import ralralio.android.sdk.util.generateEverId

internal class RalraLioImpl private constructor() : RalraLio() {

    /**
     * Read from AppModule on every access, so the configuration of the latest init is seen at
     * once.
     */
    val config: Config
        get() = AppModule.config
    val logger: Logger
        get() = AppModule.logger
    val sessions: Sessions
        get() = InteractorModule.sessions

    /**
     * True when the app's version differs from the one seen at the previous init.
     */
    var isAppUpdate = false
        /**
         * Only init sets it.
         */
        private set

    /**
     * After init this is the configured, stored or generated id, since init writes it into the
     * configuration.
     */
    override val everId: String?
        get() = config.everId

    /**
     * Computed anew on every read; nothing is cached here.
     */
    override val extraInformation: ExtraInformation
        get() = InteractorModule.extraInfoInterface.getExtraInformation()

    /**
     * The everId is the configured one, else the stored one, else a new one; it is stored. Schedules
     * the periodic sending (unless opted out), installs crash tracking and auto tracking as configured.
     */
    override fun init(context: Context, configuration: RalraLioConfiguration) {
        val application = context.applicationContext as Application
        LibraryModule.application = application
        AppModule.config = configuration
        AppModule.logger = Logger(configuration.logLevel)
        val prefs = AppModule.ralraLioSharedPrefs
        // A configured id wins; with none, the id stored by an earlier init is reused, and only on
        // a first run is a new one generated. Storing the id keeps later inits on the same one.
        configuration.everId = configuration.everId ?: prefs.getString(EVER_ID) ?: generateEverId()
        prefs.putString(EVER_ID, configuration.everId)
        val version = application.getAppVersionName()
        // Example: stored 1.0 and running 1.1 gives true; a first install with nothing stored
        // gives false. Because the old value is ORed in, once true it stays true for later inits
        // in this process.
        isAppUpdate = isAppUpdate || prefs.getString(APP_VERSION).let { it != null && it != version }
        prefs.putString(APP_VERSION, version)
        // Starts the session, and with it the geo-localization fetch
        if (configuration.geoLocalization) extraInformation
        // An opted-out user gets no periodic sending scheduled.
        if (!sessions.isOptOut) InteractorModule.scheduler.scheduleRequests()
        if (configuration.exceptionLogLevel != ExceptionType.NONE) {
            // Replaces the process-wide default handler with the SDK's.
            Thread.setDefaultUncaughtExceptionHandler(InteractorModule.uncaughtExceptionHandler)
        }
        if (configuration.autoTracking) {
            // The opt-out state passed is the one at init time.
            InteractorModule.autoTrack(AutoTrack.Params(application, sessions.isOptOut), AppModule.dispatchers)
        }
    }

    override fun trackPage(event: PageViewEvent) = InteractorModule.trackCustomPage(
        TrackCustomPage.Params(newTrackRequest(event.name), event.toParams(), sessions.isOptOut),
        AppModule.dispatchers
    )

    override fun trackMedia(event: MediaEvent) = InteractorModule.trackCustomMedia(
        TrackCustomMedia.Params(
            newTrackRequest(event.pageName), event.mediaParameters.toParams(), sessions.isOptOut,
            event.mediaParameters.mediaName
        ),
        AppModule.dispatchers
    )

    /**
     * Actions are sent as custom events; absent parameters become an empty map.
     */
    override fun trackAction(event: ActionEvent) =
        trackCustomEvent(event.name, event.eventParameters?.toParams().orEmpty())

    /**
     * The event's name is the request's context name and goes under "ct".
     */
    override fun trackCustomEvent(eventName: String, trackingParams: Map<String, String>) =
        InteractorModule.trackCustomEvent(
            TrackCustomEvent.Params(newTrackRequest(eventName), trackingParams, sessions.isOptOut, ctParams = eventName),
            AppModule.dispatchers
        )

    /**
     * Sends for every configured track id, or for none when trackIds is null.
     */
    override fun sendRequestsNowAndClean() = InteractorModule.sendAndClean(
        SendAndClean.Params(LibraryModule.application, config.trackIds.orEmpty(), config),
        AppModule.dispatchers
    )

    /**
     * A request named [name] with the device, app, session and geo-localization fields of now.
     */
    fun newTrackRequest(name: String): TrackRequest {
        val application = LibraryModule.application
        // Read once, so the session id, session start and geo fields come from the same snapshot.
        val extra = extraInformation
        val geo = extra.geoLocalizationData
        return TrackRequest(
            contextName = name,
            resolution = application.resolution(),
            currentSession = sessions.currentSession,
            appFirstOpen = sessions.appFirstOpen,
            appVersionName = application.getAppVersionName(),
            appVersionCode = application.getAppVersionCode(),
            everId = everId,
            s_id = extra.s_id,
            xClientUserAgent = geo.xClientUserAgent,
            city = geo.city,
            country = geo.country,
            anonym = geo.anonym,
            carrier = geo.carrier,
            session_start = extra.sessionStart
        )
    }

    companion object {
        /**
         * lazy's default synchronized mode creates the one instance on first access, from
         * whichever thread asks first.
         */
        val instance: RalraLioImpl by lazy { RalraLioImpl() }
    }
}
