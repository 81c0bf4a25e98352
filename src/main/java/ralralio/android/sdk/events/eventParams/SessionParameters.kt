/*
 * Turns numbered session parameters into prefixed tracking keys.
 */
package ralralio.android.sdk.events.eventParams

import ralralio.android.sdk.BaseParam
import ralralio.android.sdk.extension.withPrefix

/**
 * Session parameters go as "cs<n>".
 */
class SessionParameters {
    var parameters: Map<Int, String> = emptyMap()

    /**
     * The default empty map yields no keys.
     */
    internal fun toParams(): Map<String, String> = parameters.withPrefix(BaseParam.SESSION_PARAM)
}
