package ralralio.android.sdk.data.entity

import ralralio.android.sdk.util.currentApiLevel
import ralralio.android.sdk.util.currentCountry
import ralralio.android.sdk.util.currentDeviceManufacturer
import ralralio.android.sdk.util.currentDeviceModel
import ralralio.android.sdk.util.currentLanguage
import ralralio.android.sdk.util.currentOsVersion
import ralralio.android.sdk.util.currentRalraLioVersion
import ralralio.android.sdk.util.currentTimeStamp
import ralralio.android.sdk.util.currentTimeZone

/**
 * A row of tracking_data: one request to send. The primary constructor follows the column order of
 * TrackRequestDao_Impl; the secondary one fills the device fields, time and SDK version now.
 */
internal data class TrackRequest(
    val id: Long,
    val name: String,
    val apiLevel: String?,
    val osVersion: String?,
    val deviceManufacturer: String?,
    val deviceModel: String?,
    val country: String?,
    val language: String?,
    val screenResolution: String?,
    val timeZone: String?,
    val timeStamp: String?,
    val forceNewSession: String,
    val appFirstOpen: String,
    val caldalinVersion: String,
    val appVersionName: String?,
    val appVersionCode: String?,
    val requestState: RequestState,
    val everId: String?,
    val sid: String,
    val xClientUserAgent: String,
    val geoCity: String,
    val geoCountry: String,
    val anonym: String,
    val carrier: String,
    val sessionStart: String,
    val mediaTimeStamp: String?
) {
    constructor(
        contextName: String,
        resolution: String?,
        currentSession: String,
        appFirstOpen: String,
        appVersionName: String?,
        appVersionCode: String?,
        everId: String?,
        s_id: String,
        xClientUserAgent: String,
        city: String,
        country: String,
        anonym: String,
        carrier: String,
        session_start: String
    ) : this(
        0, contextName, currentApiLevel.toString(), currentOsVersion, currentDeviceManufacturer,
        currentDeviceModel, currentCountry, currentLanguage, resolution, currentTimeZone.toString(),
        currentTimeStamp.toString(), currentSession, appFirstOpen, currentRalraLioVersion, appVersionName,
        appVersionCode, RequestState.NEW, everId, s_id, xClientUserAgent, city, country, anonym, carrier,
        session_start, null
    )

    /**
     * NEW when cached, DONE once the server accepted it (then deleted), FAILED to try again later.
     */
    enum class RequestState { NEW, DONE, FAILED }
}
