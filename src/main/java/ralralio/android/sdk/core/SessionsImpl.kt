package ralralio.android.sdk.core

import kotlin.coroutines.CoroutineContext
import ralralio.android.sdk.data.RalraLioSharedPrefs
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.APP_FIRST_OPEN_DONE
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.DMC_USER_ID
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.OPT_OUT
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.SESSION_OF_LAST_REQUEST
import ralralio.android.sdk.data.RalraLioSharedPrefs.Companion.SID
import ralralio.android.sdk.data.dao.TrackRequestDao

/**
 * Keeps its state in the shared preferences (a new instance is made on each use). A session is the
 * session id ExtraInfoInterfaceImpl keeps under "sid": reading [currentSession] marks the current
 * one as started, reading [appFirstOpen] marks the first open as done.
 */
internal class SessionsImpl(
    private val sharedPrefs: RalraLioSharedPrefs,
    trackRequestDao: TrackRequestDao,
    coroutineContext: CoroutineContext
) : Sessions {

    override val currentSession: String
        get() {
            val sid = sharedPrefs.getString(SID)
            if (sharedPrefs.getString(SESSION_OF_LAST_REQUEST) == sid) return "0"
            sharedPrefs.putString(SESSION_OF_LAST_REQUEST, sid)
            return "1"
        }

    override val appFirstOpen: String
        get() {
            if (sharedPrefs.sharedPreferences.getBoolean(APP_FIRST_OPEN_DONE, false)) return "0"
            sharedPrefs.sharedPreferences.edit().putBoolean(APP_FIRST_OPEN_DONE, true).apply()
            return "1"
        }

    override var dmcUserId: String?
        get() = sharedPrefs.getString(DMC_USER_ID)
        set(value) = sharedPrefs.putString(DMC_USER_ID, value)

    override var isOptOut: Boolean
        get() = sharedPrefs.sharedPreferences.getBoolean(OPT_OUT, false)
        set(value) = sharedPrefs.sharedPreferences.edit().putBoolean(OPT_OUT, value).apply()
}
