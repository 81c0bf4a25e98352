package tv.zenvotor.smartclientcore

import android.util.Log
import com.iab.omid.library.smartcliptv.adsession.VerificationScriptResource
import java.net.URL
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * One verification entry of a parsed ad. The vendor is matched against the configured whitelist.
 */
data class AdVerification(
    val vendor: String,
    val verificationParameters: String,
    val javascriptResource: JavascriptResource,
    val tracking: Map<String, Array<Tracker>>
): JSONConvertible {

    /**
     * This function creates an instance of [VerificationScriptResource] and fills it with a [URL] for the JavaScript resource and a [String] of additional parameters, if available.
     * @return [VerificationScriptResource] containing the JavaScript and corresponding parameter if available
     */
    internal fun getVerificationScriptResource(): VerificationScriptResource {
        logD(LOG_LEVEL.LIBRARY, "OMSDK") { "verificationScriptResource for $vendor and params: $verificationParameters" }
        // Empty parameters select the factory that takes only the URL and drops the vendor.
        // Otherwise vendor and parameters are both passed.
        return if (verificationParameters.isNotEmpty()) {
            logD(LOG_LEVEL.LIBRARY, "OMSDK") { "creating with params: $verificationParameters" }
            // `URL` throws for a malformed address. The caller then drops all verifications.
            val url = URL(javascriptResource.url.toString())
            VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, url, verificationParameters)
        } else {
            logD(LOG_LEVEL.LIBRARY, "OMSDK") { "creating without params" }
            val url = URL(javascriptResource.url.toString())
            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url)
        }
    }
}

/** Logs the message under [tag] only when core debugging is on and [level] is [LOG_LEVEL.JS]. */
private inline fun logD(level: LOG_LEVEL, tag: String, message: () -> String) {
    if (coreDebug && level == LOG_LEVEL.JS) {
        Log.d(tag, message())
    }
}
