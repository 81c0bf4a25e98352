/*
 * Describes one media resource as a JSON-convertible value with its captions, icons, trackers and
 * string-keyed lists of media file URIs.
 */
package tv.zenvotor.smartclientcore

import android.net.Uri
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

data class MediaFileResource(
    val closedCaptions: Array<ClosedCaption>,
    val icons: Map<String, Icon>,
    val creativeTrackers: Map<String, Array<Tracker>>,
    val mediaFiles: Map<String, Array<Uri>>
) : JSONConvertible
