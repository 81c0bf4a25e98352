package ralralio.android.sdk.events.eventParams

import ralralio.android.sdk.extension.withPrefix

/**
 * Sent as "action", "position", "duration" (as given, e.g. seconds), "mute" ("1"/"0"), "volume" and
 * the media categories as "mg<n>"; the media name goes under "mi" (see TrackCustomMedia).
 */
class MediaParameters(val mediaName: String, val action: String, val position: Int, val duration: Int) {
    var soundIsMuted: Boolean = false
    var soundVolume: Int = 0
    var customCategories: Map<Int, String> = emptyMap()

    internal fun toParams(): Map<String, String> = mapOf(
        "action" to action,
        "position" to position.toString(),
        "duration" to duration.toString(),
        "mute" to if (soundIsMuted) "1" else "0",
        "volume" to soundVolume.toString()
    ) + customCategories.withPrefix("mg")
}
