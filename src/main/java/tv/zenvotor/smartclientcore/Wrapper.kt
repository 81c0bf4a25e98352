/*
 * Holds a Uri with string loadStart and loadEnd and a numeric loadTime; all four are required.
 */
package tv.zenvotor.smartclientcore

import android.net.Uri
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

data class Wrapper(
    val url: Uri,
    val loadEnd: String,
    val loadStart: String,
    val loadTime: Number
) : JSONConvertible
