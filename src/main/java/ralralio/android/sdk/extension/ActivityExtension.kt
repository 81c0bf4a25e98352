/*
 * Builds TrackRequest objects for an Activity or a Fragment. Each request combines the screen's
 * context name, device and app details from the Context helpers, session values from
 * RalraLioImpl.instance.sessions, and geolocation and session-start data from
 * RalraLio.instance.extraInformation. The context name and the tracking parameters both come from
 * an optional TrackPageDetail annotation, read by reflection from the runtime class. Because of
 * that, a subclass reports its own class rather than a base class. Both singletons are read at
 * call time, so each request carries the session state current when it is built.
 */
package ralralio.android.sdk.extension

import android.app.Activity
import androidx.fragment.app.Fragment
import ralralio.android.sdk.RalraLio
import ralralio.android.sdk.TrackPageDetail
import ralralio.android.sdk.TrackParams
import ralralio.android.sdk.core.RalraLioImpl
import ralralio.android.sdk.data.entity.TrackRequest
import ralralio.android.sdk.data.model.ExtraInformation

@Suppress("DEPRECATION")
internal fun Activity.toTrackRequest(needToTrack: Boolean = true, everId: String?): TrackRequest {
    val extraInformation: ExtraInformation = RalraLio.instance.extraInformation

    return TrackRequest(
        contextName = this.getName(),
        resolution = this.resolution(),
        currentSession = if (needToTrack) RalraLioImpl.instance.sessions.currentSession else "1",
        appFirstOpen = if (needToTrack) RalraLioImpl.instance.sessions.appFirstOpen else "1",
        appVersionName = this.getAppVersionName(),
        appVersionCode = this.getAppVersionCode(),
        everId = everId,
        s_id = extraInformation.s_id,
        xClientUserAgent = extraInformation.geoLocalizationData.xClientUserAgent,
        city = extraInformation.geoLocalizationData.city,
        country = extraInformation.geoLocalizationData.country,
        anonym = extraInformation.geoLocalizationData.anonym,
        carrier = extraInformation.geoLocalizationData.carrier,
        session_start = extraInformation.sessionStart
    )
}

private fun <T : Any> T.getName(): String {
    // Defaults to the fully qualified class name, for example com.example.MainActivity. A class
    // with no package gets a name that starts with "null.", because the null package name is put
    // into the string as text.
    var name = "${this.javaClass.`package`?.name}.${this.javaClass.simpleName}"
    if (this.javaClass.isAnnotationPresent(TrackPageDetail::class.java)) {
        val page = this.javaClass.getAnnotation(TrackPageDetail::class.java)
        // An annotation whose contextName is empty keeps the class-name default.
        if (page != null && page.contextName.isNotEmpty()) {
            name = page.contextName
        }
    }
    return name
}

/**
 * Returns the trackingParams from TrackPageDetail on the receiver's runtime class. When the
 * annotation is absent or lists no parameters, it returns an empty array, so callers never get
 * null.
 */
internal fun <T : Any> T.getTrackerParams(): Array<TrackParams> {
    var params: Array<TrackParams> = emptyArray()

    if (this.javaClass.isAnnotationPresent(TrackPageDetail::class.java)) {
        val page = this.javaClass.getAnnotation(TrackPageDetail::class.java)
        if (page != null && page.trackingParams.isNotEmpty()) {
            params = page.trackingParams
        }
    }
    return params
}


/**
 * Converts this [Fragment] to a [TrackRequest].
 * Context-dependent fields stay null while the fragment is not attached.
 */
@Suppress("DEPRECATION")
internal fun Fragment.toTrackRequest(): TrackRequest {
    // Unlike the Activity variant, session fields always come from the live session, and everId
    // from RalraLio.instance.
    val extraInformation: ExtraInformation = RalraLio.instance.extraInformation
    return TrackRequest(
        contextName = this.getName(),
        resolution = this.context?.resolution(),
        currentSession = RalraLioImpl.instance.sessions.currentSession,
        appFirstOpen = RalraLioImpl.instance.sessions.appFirstOpen,
        appVersionName = this.context?.getAppVersionName(),
        appVersionCode = this.context?.getAppVersionCode(),
        everId = RalraLio.instance.everId,
        s_id = extraInformation.s_id,
        xClientUserAgent = extraInformation.geoLocalizationData.xClientUserAgent,
        city = extraInformation.geoLocalizationData.city,
        country = extraInformation.geoLocalizationData.country,
        anonym = extraInformation.geoLocalizationData.anonym,
        carrier = extraInformation.geoLocalizationData.carrier,
        session_start = extraInformation.sessionStart
    )
}
