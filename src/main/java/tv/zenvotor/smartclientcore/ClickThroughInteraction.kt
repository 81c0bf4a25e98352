package tv.zenvotor.smartclientcore

import com.iab.omid.library.smartcliptv.adsession.media.InteractionType

internal fun clickThroughInteraction(api: AdSlotAPI) {
    // Nothing is reported while omsdk has not been set up
    val omsdk = api.omsdk ?: return
    // Media events may still be uninitialised after omsdk exists; the click is then dropped.
    if (!omsdk.isMediaEventsInitialized) return
    omsdk.mediaEvents.adUserInteraction(InteractionType.CLICK)
}
