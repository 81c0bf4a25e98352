package ralralio.android.sdk.core

/**
 * Session flags of each request ("1"/"0"), the user id and the opt-out flag.
 */
internal interface Sessions {
    /**
     * "1" for the first request of a session, else "0".
     */
    val currentSession: String

    /**
     * "1" for the first request after the app's first open, else "0".
     */
    val appFirstOpen: String
    var dmcUserId: String?
    var isOptOut: Boolean
}
