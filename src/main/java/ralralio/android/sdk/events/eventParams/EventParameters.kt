/*
 * Turns numbered event parameters into tracking keys.
 */
package ralralio.android.sdk.events.eventParams

import ralralio.android.sdk.BaseParam
import ralralio.android.sdk.extension.withPrefix

/**
 * Event parameters go as "ck<n>".
 */
class EventParameters(val parameters: Map<Int, String>) {
    /**
     * Each number n becomes the event prefix followed by n, keeping its value.
     */
    internal fun toParams(): Map<String, String> = parameters.withPrefix(BaseParam.EVENT_PARAM)
}
