package ralralio.android.sdk.core

import java.util.UUID
import ralralio.android.sdk.api.model.mapToData
import ralralio.android.sdk.data.RalraLioSharedPrefs
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.LAST_ACTIVITY
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.SESSION_START
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.SID
import ralralio.android.sdk.data.model.ExtraInformation
import ralralio.android.sdk.domain.external.GetAndSaveGeoLocalizationData
import ralralio.android.sdk.module.AppModule
import ralralio.android.sdk.module.InteractorModule
import ralralio.android.sdk.util.currentTimeStamp

/**
 * A new session id (and start time) is made when there is none or the last use is older than
 * [sessionExpirationInMilliSeconds]. With geo-localization on, the geo data is fetched for a new
 * session or while none is stored; requests carry the stored data (empty strings before).
 */
internal class ExtraInfoInterfaceImpl(
    private val ralraLioSharedPrefs: RalraLioSharedPrefs,
    private val sessionExpirationInMilliSeconds: Long,
    private val getAndSaveGeoLocalizationData: GetAndSaveGeoLocalizationData
) : ExtraInfoInterface {

    override fun getExtraInformation(): ExtraInformation {
        val now = currentTimeStamp
        val prefs = ralraLioSharedPrefs.sharedPreferences
        var sid = prefs.getString(SID, null)
        var sessionStart = prefs.getString(SESSION_START, null)
        val newSession = sid == null || sessionStart == null ||
            now - prefs.getLong(LAST_ACTIVITY, 0) > sessionExpirationInMilliSeconds
        if (newSession) {
            sid = UUID.randomUUID().toString()
            sessionStart = now.toString()
        }
        prefs.edit().putString(SID, sid).putString(SESSION_START, sessionStart).putLong(LAST_ACTIVITY, now).apply()

        val geoResponse = ralraLioSharedPrefs.getGeoLocalizationDataResponse()
        if (AppModule.config.geoLocalization && (newSession || geoResponse == null) &&
            !InteractorModule.remoteGeoLocalizationIsRunning
        ) {
            InteractorModule.remoteGeoLocalizationIsRunning = true
            getAndSaveGeoLocalizationData(Unit, AppModule.dispatchers)
        }
        return ExtraInformation(sid!!, sessionStart!!, geoResponse.mapToData())
    }
}
