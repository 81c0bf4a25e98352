package tv.zenvotor.smartclientcore

import com.iab.omid.library.smartcliptv.adsession.media.InteractionType

internal fun clickThroughInteraction(api: AdSlotAPI) {
    // omsdk is lateinit in AdSlotAPI; nothing is reported while it has not been set up
    val omsdk = try {
        api.omsdk
    } catch (e: UninitializedPropertyAccessException) {
        return
    }
    // Media events may still be uninitialised after omsdk exists; the click is then dropped.
    if (!omsdk.isMediaEventsInitialized) return
    omsdk.mediaEvents.adUserInteraction(InteractionType.CLICK)
}
