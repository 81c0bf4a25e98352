/*
 * Collects HTTP header names, the SDK version string and getters for device, locale, time zone and
 * clock values. Each getter reads the platform value again on every access, so the result follows
 * changes to the locale or time zone.
 */
package ralralio.android.sdk.util

import android.os.Build
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

internal const val AUTHORIZATION_HEADER = "Authorization"
internal const val X_CALLER_HEADER = "x-caller"
internal const val X_CALLER_VERSION_HEADER = "x-caller-version"
internal const val X_CLIENT_USER_AGENT_HEADER = "X-Client-User-Agent"

internal val currentOsVersion: String
    get() {
        // A null platform value becomes an empty string, so callers always get a non-null String;
        // the same holds for manufacturer and model.
        return Build.VERSION.RELEASE ?: ""
    }

internal val currentApiLevel: Int
    get() {
        return Build.VERSION.SDK_INT
    }

internal val currentDeviceManufacturer: String
    get() {
        return Build.MANUFACTURER ?: ""
    }

internal val currentDeviceModel: String
    get() {
        return Build.MODEL ?: ""
    }

internal val currentCountry: String
    get() {
        return Locale.getDefault().country
    }

internal val currentLanguage: String
    get() {
        return Locale.getDefault().language
    }

internal val currentTimeZone: Int
    get() {
        val tz = TimeZone.getDefault()
        var gmtOffset = tz.rawOffset
        // Adds the daylight-saving shift only if it is in effect right now; a 3,600,000 ms raw
        // offset plus 3,600,000 ms savings gives 2 hours.
        if (tz.inDaylightTime(Date())) {
            gmtOffset += tz.dstSavings
        }
        // The conversion truncates toward zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives
        // -3.
        return TimeUnit.HOURS.convert(gmtOffset.toLong(), TimeUnit.MILLISECONDS)
            .toInt()
    }

internal val currentTimeStamp: Long
    get() {
        return System.currentTimeMillis()
    }

internal val currentRalraLioVersion: String
    get() = "5.1.9"
