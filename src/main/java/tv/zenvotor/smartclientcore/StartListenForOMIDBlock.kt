/*
 * Fetches the current ad from the slot's web view, keeps the verifications whose vendor passes the
 * whitelist, and turns them into OM SDK script resources. When any remain, the OMID session is set
 * up on the main thread, then listeners are attached, the current ad break is fetched and the
 * session is started. A failed setup does not stop the later steps, and an IllegalStateException
 * from either step is only logged.
 */
package tv.zenvotor.smartclientcore

import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonDeserializer
import java.lang.reflect.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

internal suspend fun CoroutineScope.startListenForOMIDBlock(omidSlot: AdSlotAPI) {
    // The JS result is stringified; an empty string means no ad and leaves currentAd null.
    val adScriptResultJSONString = omidSlot.webView.call<Any>("getAd").toString()
    val currentAd =
        if (adScriptResultJSONString.isNotEmpty()) adScriptResultJSONString.parseJSON<PublicAd>() else null
    val verifications =
        try {
            currentAd?.verifications?.filter { verification ->
                omidSlot.config.adVerification.vendorWhitelist?.let {
                    if (it.isEmpty()) {
                        true
                    } else {
                        verification.vendor in it
                    }
                } ?: true
            }?.map { it.getVerificationScriptResource() }
        } catch (e: Throwable) {
            e.message?.let { Log.e(this.javaClass.simpleName, it) }
            null
        }
    logD(LOG_LEVEL.JS, "OMSDK") { "currentAd Type detected: ${currentAd?.type}, verifications present: $verifications" }
    // A session needs both a non-empty resource list and a parsed ad.
    if (!verifications.isNullOrEmpty() && currentAd != null) {
        logD(LOG_LEVEL.LIBRARY, this.javaClass.simpleName) { "verifications were not empty $verifications" }
        try {
            withContext(Dispatchers.Main.immediate) {
                    omidSlot.setupOmidSession(verifications, currentAd)
            }
        } catch (error: IllegalStateException) {
            logD(LOG_LEVEL.JS, "OMSDK") { "OMSDK::setupSession error: $error" }
        }
        // This block runs even when setup threw.
        try {
            omidSlot.omsdk?.setupListeners(omidSlot, omidSlot.facadeBase, currentAd)

            // An empty ad-break result passes null to startOmidSession.
            val adBreakResultJSONString = omidSlot.webView.call<Any>("getAdBreak").toString()
            val parsedAdBreak =
                if (adBreakResultJSONString.isNotEmpty()) adBreakResultJSONString.parseJSON<ParsedAdBreak>() else null

            withContext(Dispatchers.Main.immediate) {
                    omidSlot.startOmidSession(currentAd, parsedAdBreak)
            }
        } catch (error: IllegalStateException) {
            logD(LOG_LEVEL.JS, "OMSDK") { "OMSDK::startSession error: $error" }
        }
    }
}

/**
 * Parses this JSON string into [T], skipping static, transient and volatile fields.
 * Throws a [RuntimeException] if parsing fails and a [NullPointerException] if the JSON is `null`.
 */
private inline fun <reified T : JSONConvertible> String.parseJSON(): T {
    // Any Gson failure is rethrown with the raw JSON in its message, without the original cause.
    val parsed = runCatching {
        Gson().newBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE)
            .registerTypeAdapter(Uri::class.java, JsonDeserializer<Uri> { json, _, _ -> Uri.parse(json.asString) })
            .create()
            .fromJson(this, T::class.java)
    }.getOrElse { throw RuntimeException("Failed to parse JSON: $this") }
    // Gson yields null for the literal JSON null, which becomes this exception.
    return parsed ?: throw NullPointerException("null cannot be cast to non-null type ${T::class.java.name}")
}

/** Logs the message under [tag] only when core debugging is on and [level] is [LOG_LEVEL.JS]. */
private inline fun logD(level: LOG_LEVEL, tag: String, message: () -> String) {
    if (coreDebug && level == LOG_LEVEL.JS) {
        Log.d(tag, message())
    }
}
