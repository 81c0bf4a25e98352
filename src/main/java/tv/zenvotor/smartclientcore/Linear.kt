/*
 * Holds one linear creative as an immutable, JSON-convertible value with its trackers,
 * click-through target, captions, icons and media file resources.
 */
package tv.zenvotor.smartclientcore

import android.net.Uri
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * Data-class equality compares these arrays by reference, so two equal-looking instances match
 * only when they share the same array objects.
 */
data class Linear(
    val creativeTrackers: Map<String, Array<Tracker>>,
    val clickThroughURL: Uri,
    val closedCaptions: Array<ClosedCaption>,
    val icons: Map<String, Icon>,
    val mediaFileResources: Array<MediaFileResource>,
    val mediaFileResource: MediaFileResource,
) : JSONConvertible
