package ralralio.android.sdk.events

import ralralio.android.sdk.events.eventParams.EventParameters

/**
 * An action (click): its name goes under the event key "ct".
 */
class ActionEvent(val name: String) {
    var eventParameters: EventParameters? = null
}
