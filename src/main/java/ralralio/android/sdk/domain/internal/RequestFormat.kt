package ralralio.android.sdk.domain.internal

import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import ralralio.android.sdk.DefaultConfiguration
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.util.AUTHORIZATION_HEADER
import ralralio.android.sdk.util.X_CLIENT_USER_AGENT_HEADER
import ralralio.android.sdk.util.appUpdated
import ralralio.android.sdk.util.trackAuthorizationToken
import ralralio.android.sdk.util.trackIds
import ralralio.android.sdk.util.userId

/**
 * The request format, in one place:
 * - one request: GET <trackEndpoint>?<query>;
 * - a batch: POST <trackEndpointBatch> (the track endpoint when none is configured), text/plain body
 *   with one line per request, each line the <query> of that request.
 * <query> holds, URL-encoded and left out when empty: trackId (the configured ids, comma-separated),
 * everId, name (the context name), sid, sessionStart, forceNewSession, appFirstOpen, timeStamp,
 * timeZone, language, country, resolution, apiLevel, osVersion, manufacturer, model, appVersion,
 * appVersionCode, appUpdated ("1" after a version change), userId, sdkVersion, platform, geoCity,
 * geoCountry, anonym, carrier, mediaTimeStamp; then each cached parameter as stored (cg1, ck2, ct, mi...).
 * Headers: Authorization (the configured token) and X-Client-User-Agent (from the geo-localization
 * data), when not empty.
 */
internal fun DataTrack.url(endpoint: String): HttpUrl = endpoint.toHttpUrl().newBuilder().apply {
    with(trackRequest) {
        listOf(
            "trackId" to trackIds?.joinToString(","), "everId" to everId, "name" to name, "sid" to sid,
            "sessionStart" to sessionStart, "forceNewSession" to forceNewSession, "appFirstOpen" to appFirstOpen,
            "timeStamp" to timeStamp, "timeZone" to timeZone, "language" to language, "country" to country,
            "resolution" to screenResolution, "apiLevel" to apiLevel, "osVersion" to osVersion,
            "manufacturer" to deviceManufacturer, "model" to deviceModel, "appVersion" to appVersionName,
            "appVersionCode" to appVersionCode, "appUpdated" to if (appUpdated) "1" else null, "userId" to userId,
            "sdkVersion" to caldalinVersion, "platform" to DefaultConfiguration.platform, "geoCity" to geoCity,
            "geoCountry" to geoCountry, "anonym" to anonym, "carrier" to carrier, "mediaTimeStamp" to mediaTimeStamp
        ).forEach { (key, value) -> if (!value.isNullOrEmpty()) addQueryParameter(key, value) }
    }
    customParams.forEach { addQueryParameter(it.paramKey, it.paramValue) }
}.build()

internal fun DataTrack.headers(): Headers = Headers.Builder().apply {
    trackAuthorizationToken?.takeIf { it.isNotEmpty() }?.let { add(AUTHORIZATION_HEADER, it) }
    trackRequest.xClientUserAgent.takeIf { it.isNotEmpty() }?.let { add(X_CLIENT_USER_AGENT_HEADER, it) }
}.build()
