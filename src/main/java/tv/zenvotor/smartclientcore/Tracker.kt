/*
 * Pairs a Uri with a numeric id that defaults to 1.
 */
package tv.zenvotor.smartclientcore

import android.net.Uri
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

data class Tracker(
    val url: Uri,
    val id: Number = 1
) : JSONConvertible
