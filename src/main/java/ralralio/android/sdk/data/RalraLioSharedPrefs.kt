package ralralio.android.sdk.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import ralralio.android.sdk.api.model.GeoLocalizationDataResponse
import ralralio.android.sdk.module.LibraryModule

/**
 * The SDK's state in the shared preferences file "ralralio_sharedPref" of the initialised
 * application. The geo-localization response is kept as its JSON under "geo_localization_data".
 */
internal class RalraLioSharedPrefs {

    val sharedPreferences: SharedPreferences
        get() = LibraryModule.application.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun setGeoLocalizationDataResponse(response: GeoLocalizationDataResponse) =
        sharedPreferences.edit().putString(GEO_LOCALIZATION_DATA, Gson().toJson(response)).apply()

    fun getGeoLocalizationDataResponse(): GeoLocalizationDataResponse? =
        sharedPreferences.getString(GEO_LOCALIZATION_DATA, null)
            ?.let { Gson().fromJson(it, GeoLocalizationDataResponse::class.java) }

    fun getString(key: String): String? = sharedPreferences.getString(key, null)

    fun putString(key: String, value: String?) = sharedPreferences.edit().putString(key, value).apply()

    companion object {
        const val FILE_NAME = "ralralio_sharedPref"
        const val GEO_LOCALIZATION_DATA = "geo_localization_data"
        const val EVER_ID = "everId"
        const val SID = "sid"
        const val SESSION_START = "session_start"
        const val LAST_ACTIVITY = "last_activity"
        const val SESSION_OF_LAST_REQUEST = "session_of_last_request"
        const val APP_FIRST_OPEN_DONE = "app_first_open_done"
        const val APP_VERSION = "app_version"
        const val DMC_USER_ID = "dmc_user_id"
        const val OPT_OUT = "opt_out"
    }
}
