package tv.zenvotor.smartclientcore

import android.net.Uri
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * Informations about Javascript resource
 */
data class JavascriptResource(
        /**
         * The VAST JavaScriptResource URL
         */
        val url: Uri,
        /**
         * The technology required to play the resource.
         */
        val apiFramework: String,
        /**
         * Indicates that creative will execute correctly when accessed outside of an iFrame in browser
         */
        val browserOptional: Boolean
) : JSONConvertible
