/*
 * Connects an ad slot's playback events to an Open Measurement ad session. The constructor
 * activates the SDK and creates the partner. setupSession builds the session, its AdEvents and
 * MediaEvents, and registers the player view. startSession then starts the session and sends
 * loaded and start. setupListeners forwards ad slot API events to the session and records each
 * listener, so stopSession can finish the session and remove them. The lateinit fields are read by
 * startSession and by every listener callback, so setupSession must have succeeded before either
 * runs.
 */
package tv.zenvotor.smartclientcore

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.iab.omid.library.smartcliptv.Omid
import com.iab.omid.library.smartcliptv.adsession.AdEvents
import com.iab.omid.library.smartcliptv.adsession.AdSession
import com.iab.omid.library.smartcliptv.adsession.AdSessionConfiguration
import com.iab.omid.library.smartcliptv.adsession.AdSessionContext
import com.iab.omid.library.smartcliptv.adsession.CreativeType
import com.iab.omid.library.smartcliptv.adsession.ImpressionType
import com.iab.omid.library.smartcliptv.adsession.Owner
import com.iab.omid.library.smartcliptv.adsession.Partner
import com.iab.omid.library.smartcliptv.adsession.VerificationScriptResource
import com.iab.omid.library.smartcliptv.adsession.media.InteractionType
import com.iab.omid.library.smartcliptv.adsession.media.MediaEvents
import com.iab.omid.library.smartcliptv.adsession.media.Position
import com.iab.omid.library.smartcliptv.adsession.media.VastProperties
import tv.zenvotor.smartclientcore.bridge.EventListener
import tv.zenvotor.smartclientcore.interfaces.AdEvent
import tv.zenvotor.smartclientcore.interfaces.FacadeBase
import tv.zenvotor.smartclientcore.utils.ApplicationProvider

/**
 * Wraps all Open Measurement SDK related logic
 */
class OMSDK @Throws(IllegalStateException::class) constructor() {

    companion object {
        /**
         * @suppress
         */
        const val PARTNER_NAME = "Smartcliptv"
    }

    /// the OMSDK's partner id
    internal var partner: Partner

    /// the OMSDK's ad session
    internal lateinit var adSession: AdSession

    /// OMSDK related ad events that fire events like loading or impression
    internal lateinit var adEvents: AdEvents

    /// OMSDK related media ad events that fire events like pause, resume, volume change
    internal lateinit var mediaEvents: MediaEvents

    /**
     * Lets callers check before touching mediaEvents, which throws
     * UninitializedPropertyAccessException if read before setupSession assigns it.
     */
    internal val isMediaEventsInitialized get() = this::mediaEvents.isInitialized

    /// EVENTS special variables
    private var wasPaused: Boolean = false
    /**
     * Keyed by event, so registering the same event twice keeps only the latest handle, and only
     * that handle is removed by stopSession.
     */
    private val eventListenerIndices: MutableMap<EVENT, EventListener<AdEvent>> = mutableMapOf()
    /**
     * -1 marks that no volume has been recorded yet. It is neither 0.0 nor above it, so the first
     * volume change always takes the plain branch.
     */
    private var storedVolume: Double = -1.0

    /**
     * Activates the open measurement SDK and creates the partner.
     */
    init {
        // activate Open Measurement
        ApplicationProvider.getApplication()?.let {
            // Activation is only attempted when an application is available; otherwise the check
            // below throws.
            Omid.activate(it)
        }
        // A failed or skipped activation makes the constructor throw, so callers must handle
        // IllegalStateException when creating this object.
        if (!Omid.isActive()) throw IllegalStateException("OMSDK failed to activate.")

        // create custom partner
        partner = Partner.createPartner(PARTNER_NAME, BuildConfig.PRETTY_VERSION)
                ?: throw IllegalStateException("OMSDK unknown partner $PARTNER_NAME")
    }

    internal fun setupListeners(api: AdSlotAPI, facade: FacadeBase, currentAd: PublicAd) {
        addApiEventListener(api, EVENT.ON_AD_FIRST_QUARTILE) { mediaEvents.firstQuartile() }
        addApiEventListener(api, EVENT.ON_AD_MID_POINT) { mediaEvents.midpoint() }
        addApiEventListener(api, EVENT.ON_AD_THIRD_QUARTILE) { mediaEvents.thirdQuartile() }
        addApiEventListener(api, EVENT.ON_AD_FINISHED) { mediaEvents.complete() }
        addApiEventListener(api, EVENT.ON_AD_PAUSED) { wasPaused = true; mediaEvents.pause() }
        // Resume is only reported after a reported pause, so the initial playing event sends
        // nothing. The flag is reset on every playing event.
        addApiEventListener(api, EVENT.ON_AD_PLAYING) { if (wasPaused) mediaEvents.resume(); wasPaused = false }
        addApiEventListener(api, EVENT.ON_AD_VOLUME_CHANGED) {
            // Example: stored 0.0 and new 0.4 reports 1F rather than 0.4. Stored 0.5 and new 0.0
            // reports 0F. Stored -1.0 and new 0.3 reports 0.3.
            when {
                // 1. play of a muted Ad
                storedVolume == 0.0 && facade.getVolume() > 0.0 -> mediaEvents.volumeChange(1F)

                // 2. mute of an unmuted Ad
                storedVolume > 0.0 && facade.getVolume() <= 0.0 -> mediaEvents.volumeChange(0F)

                // 3. vanilla volume change event
                else -> mediaEvents.volumeChange(facade.getVolume().toFloat())
            }
            // The volume recorded here is compared against on the next volume event.
            storedVolume = facade.getVolume()
        }
        addApiEventListener(api, EVENT.ON_AD_SKIPPED) { mediaEvents.skipped() }
        addApiEventListener(api, EVENT.ON_AD_CREATIVE_VIEW) {
            val views = facade.getFriendlyObstructions()
            // remove all other friendly view from the start
            adSession.removeAllFriendlyObstructions()

            views.forEach {
                try {
                    adSession.addFriendlyObstruction(it.view, it.purpose, null)
                } catch (t: Throwable) {
                    // The comparison is always true, so this log depends only on coreDebug.
                    if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS)
                        Log.d("OMSDK", "OMSDK: addFriendlyObstruction failed with ${t.message}")
                }
            }
        }
        addApiEventListener(api, EVENT.ON_AD_IMPRESSION) {
            if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS)
                Log.d("OMSDK", "OMSDK: ON_AD_IMPRESSION, sending impression")
            adEvents.impressionOccurred()
        }
        addApiEventListener(api, EVENT.ON_AD_CLICKED) {
            mediaEvents.adUserInteraction(InteractionType.INVITATION_ACCEPTED)
        }
    }

    /**
     * The session is finished only if setupSession created it. The listeners are removed either
     * way, and the map is cleared so a second call has no listeners left to remove.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun stopSession(api: AdSlotAPI) {
        if (this::adSession.isInitialized) {
            if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS)
                Log.d(javaClass.simpleName, "OMSDK stopping the Ad Session")
            // stop the ad session
            adSession.removeAllFriendlyObstructions()
            adSession.finish()
        }

        eventListenerIndices.forEach {
            if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS)
                Log.d(javaClass.simpleName, "OMSDK removing listeners ${it.key} and ${it.value}")
            api.removeEventListener(it.key, it.value)
        }
        eventListenerIndices.clear()
    }

    private fun addApiEventListener(api: AdSlotAPI, event: EVENT, block: (event: AdEvent) -> Unit) {
        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS)
            Log.d(javaClass.simpleName, "OMSDK adding listener $event")
        // The handle returned by addEventListener is what removeEventListener needs later.
        eventListenerIndices[event] = api.addEventListener(event, block)
    }

    /**
     * Because of runCatching, the IllegalStateExceptions thrown below are returned inside the
     * Result rather than propagated. If it fails partway, some lateinit fields may already be set
     * while later ones are not.
     */
    @Throws(IllegalStateException::class)
    internal fun setupSession(
            facade: FacadeBase,
            verificationScriptResources: List<VerificationScriptResource>,
            currentAd: PublicAd
    ) = runCatching {
        val context = AdSessionContext.createNativeAdSessionContext(partner, jsServiceContent, verificationScriptResources, null, null)
                ?: throw IllegalStateException("could not create AdSessionContext")

        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS)
            Log.d(javaClass.simpleName, "OMSDK created session context")

        // Only AUDIO yields an audio creative; every other ad type is measured as video.
        val creativeType = when (currentAd.type) {
            AdType.AUDIO -> CreativeType.AUDIO
            else -> CreativeType.VIDEO
        }

        // The impression counts when rendering begins, and both impression and media events are
        // owned by the native side.
        val config = AdSessionConfiguration.createAdSessionConfiguration(creativeType,
                ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false)
                ?: throw IllegalStateException("OMSDK failed to create AdSessionConfiguration")

        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS)
            Log.d(javaClass.simpleName, "OMSDK created adSessionConfiguration")

        // Assigning adSession here is what stopSession checks through isInitialized.
        adSession = AdSession.createAdSession(config, context)
                ?: throw IllegalStateException("OMSDK failed to create AdSession")

        if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS)
            Log.d("OMSDK", "OMSDK created the Ad Session ${adSession.adSessionId}")

        // Create ad events
        adEvents = AdEvents.createAdEvents(adSession) ?: throw IllegalStateException("OMSDK failed to create AdEvents")

        mediaEvents = MediaEvents.createMediaEvents(adSession)
                ?: throw IllegalStateException("OMSDK failed to create MediaEvents")

        // The player element becomes the view the session measures.
        adSession.registerAdView(facade.getPlayerElement())
    }

    /**
     * Reading adSession before setupSession succeeds throws, and that failure is returned in the
     * Result like any other.
     */
    @Throws(IllegalStateException::class)
    internal fun startSession(facade: FacadeBase, currentAd: PublicAd, adBreak: ParsedAdBreak?) = runCatching {
        /**
         * After the adSession created, you can start the adSession.
         */
        adSession.start()
        // Unlike the creative-view handler, these adds are not caught one by one. The first
        // failure skips loaded and start and ends up in the Result.
        val views = facade.getFriendlyObstructions()
        views.forEach {
            adSession.addFriendlyObstruction(it.view, it.purpose, null)
        }

        // Example: position 2 gives MIDROLL. A null break or any value other than 1 to 3 gives
        // STANDALONE.
        val position = when (adBreak?.adBreakPosition?.toInt()) {
            1 -> Position.PREROLL
            2 -> Position.MIDROLL
            3 -> Position.POSTROLL
            else -> Position.STANDALONE
        }

        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS)
            Log.d(javaClass.simpleName, "OMSDK: found position to be $position from ${adBreak?.adBreakPosition}")

        /**
         * VastProperties have information about the creative and its properties.
         */
        val vastProperties = if (currentAd.isSkippable) {
            // Skippable Video Impression
            VastProperties.createVastPropertiesForSkippableMedia(
                    currentAd.skipOffset.toFloat(),
                    true,
                    position)
        } else {
            // Non-Skippable Video Impression
            VastProperties.createVastPropertiesForNonSkippableMedia(true, position)
        }

        // Loaded carries the properties built above. Both branches pass true as the autoplay flag,
        // and the skippable branch also passes skipOffset as a float.
        adEvents.loaded(vastProperties)
        if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS)
            Log.d("OMSDK", "OMSDK started the Ad Session")

        var duration = facade.getDuration().toFloat()
        val volume = facade.getVolume().toFloat()

        if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS) Log.d("OMSDK", "OMSDK: sending start and impression, using $duration as duration, and $volume as volume")

        // The player may report zero or a negative value before it knows the length. In that case
        // the ad's own duration is used, for example 30 instead of -1.
        if (duration <= 0F) {
            // fallback duration value
            duration = currentAd.duration.toFloat()
            if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS)
                Log.d("OMSDK", "OMSDK: found negative duration updating duration to: $duration")
        }

        // A failed start is only logged and does not make the returned Result a failure.
        runCatching { mediaEvents.start(duration, volume) }
                .onFailure {
                    if (coreDebug && LOG_LEVEL.JS == LOG_LEVEL.JS)
                        Log.d("OMSDK", "OMSDK: start failed with ${it.message}")
                }
    }

    /**
     * JSServiceContent is converted to a string again on every read.
     */
    internal val jsServiceContent: String
        get() = JSServiceContent.toString()


    /**
     * Reports the SDK's own version, not the partner version passed in the constructor.
     */
    val version: String
        get() = Omid.getVersion()
}
