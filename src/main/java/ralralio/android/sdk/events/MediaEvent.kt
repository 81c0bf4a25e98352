package ralralio.android.sdk.events

import ralralio.android.sdk.events.eventParams.MediaParameters

/**
 * A player event on page [pageName]; the media name goes under the media key "mi".
 */
class MediaEvent(val pageName: String, val mediaParameters: MediaParameters)
