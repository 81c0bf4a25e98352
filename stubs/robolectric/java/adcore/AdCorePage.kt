// Stand-in for the JavaScript ad core that the ad SDK's page (assets/index.html of SCWebView) would run; the page is
// not in the project and a WebView runs no JavaScript here. It speaks the page's side of the bridge: it logs
// "document is ready" once loaded, runs each `SCC.call(id, "method", [args])` on its own JavaScript thread and answers
// it through SCCBridge.makeCallback, sends ad events through SCCBridge.sendEvent, fetches ad tags through
// AndroidUrlHandler.get and drives the publisher's player through FacadeBridge (lockContent, load, releaseContent,
// event listeners, pause/play), as the real core does. It reads the VMAP/VAST it fetched (inline VAST ads) and keeps
// every call it received, for tests to read.
package adcore

import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.StringReader
import java.io.StringWriter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Element
import org.xml.sax.InputSource

class AdCorePage(private val webView: ShadowAdCoreWebView) {
    companion object {
        const val URL = "https://appassets.vendor.example/assets/index.html"
        /** Every page loaded so far. */
        val pages = CopyOnWriteArrayList<AdCorePage>()
        private val CALL = Regex("""SCC\.call\((\d+), ("(?:[^"\\]|\\.)*"), (\[.*])\)""", RegexOption.DOT_MATCHES_ALL)
    }

    private class Ad(val json: JsonObject, val media: String?, val clickThrough: String?, val verified: Boolean)
    private class Slot(val position: Int, val xml: String, val ads: List<Ad>)

    /** Each call received: its name and arguments. */
    val calls = CopyOnWriteArrayList<Pair<String, JsonArray>>()
    /** The content's time and duration, read from the player at each of its time updates outside ads. */
    val contentTimes = CopyOnWriteArrayList<Pair<Any?, Any?>>()
    /** Each event sent, by its name. */
    val events = CopyOnWriteArrayList<String>()

    private val jsThread = Executors.newSingleThreadExecutor { Thread(it, "adcore-js").apply { isDaemon = true } }
    private val promises = mutableMapOf<String, (String) -> Unit>()
    private var lastRand = 0
    private var slots = ArrayDeque<Slot>()
    private var playlist = false
    private var slot: Slot? = null
    private var ads = ArrayDeque<Ad>()
    private var ad: Ad? = null
    private var playing = false
    private var rawVMAP: String? = null
    private var vmapError: JsonObject? = null
    /** The last ad error met: a failed load or the player's error. */
    private var apiError: JsonObject? = null

    fun received(method: String): List<JsonArray> = calls.filter { it.first == method }.map { it.second }

    fun load() {
        pages.add(this)
        Handler(Looper.getMainLooper()).post {
            webView.webChromeClient?.onConsoleMessage(ConsoleMessage("document is ready", URL, 1, ConsoleMessage.MessageLevel.LOG))
        }
    }

    fun evaluate(script: String) {
        // A real WebView runs any script it is given, but here only a script that is exactly one
        // SCC.call(id, "method", [args]) after trimming does anything, and any other script is
        // dropped without error.
        val call = CALL.matchEntire(script.trim()) ?: return
        val (id, method, args) = call.destructured
        val name = JsonParser.parseString(method).asString
        val arguments = JsonParser.parseString(args).asJsonArray
        calls.add(name to arguments)
        jsThread.execute {
            val result = try {
                function(name, arguments)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
            val answer = JsonObject().apply { addProperty("id", id.toInt()); result?.let { add("result", it) } }
            bridge("SCCBridge", "makeCallback", answer.toString())
        }
    }

    /** The page's functions; the value is the call's result (null: none). */
    private fun function(method: String, args: JsonArray): JsonElement? = when (method) {
        "connect", "connectVMAP" -> JsonNull.INSTANCE
        "setup", "setupVMAP" -> { facade("addEventListener", "timeupdate"); facade("addEventListener", "ended"); JsonNull.INSTANCE }
        "internal_initAdPlaylist" -> init(args[0].asJsonObject, true)
        "internal_initAdSlot" -> init(args[0].asJsonObject, false)
        "startAdPlaylist" -> {
            listOf("AdPlaylistStart", "AdPlaylistLoaded", "AdPlaylistStarted").forEach(::event)
            nextSlot()
        }
        "startAdSlot" -> nextSlot()
        "stopAdPlaylist", "stopAdSlot", "dispose" -> { slots.clear(); ads.clear(); ad = null; playing = false; null }
        "getAd" -> JsonPrimitive(ad?.json?.toString() ?: "")
        "getAdSlot" -> JsonPrimitive(ad?.json?.getAsJsonObject("info")?.let {
            JsonObject().apply { add("currentClip", it["currentClip"]); add("totalPlayableClips", it["totalPlayableClips"]) }.toString()
        } ?: "")
        "getAdBreak" -> JsonPrimitive(slot?.let {
            JsonObject().apply {
                addProperty("adBreakPosition", it.position); addProperty("type", "linear"); addProperty("requested", true)
                addProperty("repeat", 0); addProperty("limit", 0)
            }.toString()
        } ?: "")
        "getRawXML" -> JsonPrimitive(slot?.xml ?: "")
        "getRawVMAP" -> JsonPrimitive(rawVMAP ?: "")
        "getVMAPError" -> JsonPrimitive(vmapError?.toString() ?: "")
        "getAPIError" -> JsonPrimitive(apiError?.toString() ?: "")
        "internal_clickThrough" -> ad?.let { event("AdClicked"); JsonPrimitive(it.clickThrough ?: "") }
        "pauseAd" -> if (playing) { facade("pause"); event("AdPaused") } else null
        "resumeAd" -> if (playing) { facade("play"); event("AdPlaying") } else null
        "skipAd" -> if (playing) adEnded("AdSkipped") else null
        "callLoadPromise", "callLockPromise", "callReleasePromise" -> { promises.remove(args[0].asString)?.invoke(args[1].asString); null }
        "callEventListener" -> when {
            args[0].asString == "loadeddata" && playing && ad?.media == null -> { event("AdStart"); event("AdImpression") }
            args[0].asString == "ended" && playing -> adEnded("AdFinished")
            args[0].asString == "error" && playing -> adError(405, "the player failed to play the ad")
            args[0].asString == "timeupdate" && ad == null -> { contentTimes.add(facade("getCurrentTime") to facade("getDuration")); null }
            else -> null
        }
        else -> null
    }

    private fun init(adBreak: JsonObject, isPlaylist: Boolean): JsonElement = try {
        val inline = adBreak["response"]?.takeUnless { it.isJsonNull }?.asString
        val text = inline?.let { JsonObject().apply { addProperty("xml", it) }.toString() }
            ?: bridge("AndroidUrlHandler", "get", adBreak["tag"].asString) as String
        val response = JsonParser.parseString(text).asJsonObject
        val xml = response["xml"]?.asString ?: throw IllegalStateException("ad request failed: ${response["error"]?.asString}")
        rawVMAP = xml
        slots = ArrayDeque(read(xml))
        playlist = isPlaylist
        vmapError = null
        JsonPrimitive("OK")
    } catch (e: Exception) {
        if (isPlaylist) event("AdPlaylistLoadError")
        errorJson(1008, e.message).also { vmapError = it }
    }

    /** The slots of a VMAP (its ad breaks with inline VAST), or of a plain VAST as one preroll slot. */
    private fun read(xml: String): List<Slot> {
        val root = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
            .parse(InputSource(StringReader(xml))).documentElement
        val breaks = if (root.localName == "VAST") listOf("start" to root)
        else root.all("AdBreak").map { it.getAttribute("timeOffset") to it.all("VAST").first() }
        return breaks.map { (offset, vast) ->
            val position = when (offset) { "start" -> 1; "end" -> 3; else -> 2 }
            val adElements = vast.all("Ad")
            Slot(position, vast.xml(), adElements.mapIndexed { i, it -> ad(it, i + 1, adElements.size, position) })
        }
    }

    private fun ad(ad: Element, clip: Int, clips: Int, position: Int): Ad {
        val nonLinear = ad.all("NonLinear").firstOrNull()
        val duration = seconds(ad.text("Duration") ?: nonLinear?.getAttribute("minSuggestedDuration"))
        val skipOffset = ad.all("Linear").firstOrNull()?.getAttribute("skipoffset")?.takeIf { it.isNotEmpty() }?.let(::seconds)
        val clickThrough = ad.text("ClickThrough")
        val universalAdId = ad.all("UniversalAdId").firstOrNull()
        val media = ad.all("MediaFile").firstOrNull()
        val verifications = JsonArray().apply {
            ad.all("Verification").forEach { v ->
                add(JsonObject().apply {
                    addProperty("vendor", v.getAttribute("vendor"))
                    addProperty("verificationParameters", v.text("VerificationParameters") ?: "")
                    add("javascriptResource", JsonObject().apply {
                        addProperty("url", v.text("JavaScriptResource")); addProperty("apiFramework", "omid"); addProperty("browserOptional", true)
                    })
                    add("tracking", JsonObject())
                })
            }
        }
        val json = JsonObject().apply {
            addProperty("isLinear", nonLinear == null); addProperty("isSkippable", skipOffset != null); addProperty("skipOffset", skipOffset ?: -1)
            addProperty("hasClickThrough", clickThrough != null); addProperty("duration", duration)
            addProperty("type", if (media?.getAttribute("type")?.startsWith("audio") == true) "AUDIO" else "VIDEO")
            if (nonLinear != null) add("nonLinear", JsonArray().apply {
                add(JsonObject().apply {
                    add("resources", JsonArray().apply {
                        listOf("StaticResource", "HTMLResource", "IFrameResource").forEach { type ->
                            nonLinear.all(type).forEach { add(JsonObject().apply { addProperty("type", type); addProperty("resource", it.textContent.trim()) }) }
                        }
                    })
                })
            })
            add("info", JsonObject().apply {
                addProperty("adId", ad.getAttribute("id")); addProperty("title", ad.text("AdTitle")); addProperty("duration", duration)
                addProperty("currentClip", clip); addProperty("totalPlayableClips", clips)
                add("universalAdId", JsonObject().apply {
                    addProperty("idRegistry", universalAdId?.getAttribute("idRegistry")); addProperty("idValue", universalAdId?.textContent?.trim())
                })
            })
            add("verifications", verifications)
            add("macroList", JsonObject().apply { addProperty("BREAKPOSITION", position.toString()) })
        }
        return Ad(json, media?.textContent?.trim(), clickThrough, verifications.size() > 0)
    }

    private fun nextSlot(): JsonElement? {
        val next = slots.removeFirstOrNull()
        slot = next
        if (next == null) return if (playlist) event("AdPlaylistComplete") else null
        ads = ArrayDeque(next.ads)
        event("AdSlotStart")
        val start = {
            facade("addEventListener", "ended"); facade("addEventListener", "error")
            event("AdSlotStarted")
            nextAd()
        }
        // a non-linear slot overlays the content, which keeps playing
        if (next.ads.all { it.media == null }) start() else promise("lockContent") { start() }
        return null
    }

    private fun nextAd() {
        val next = ads.removeFirstOrNull()
        ad = next
        if (next == null) {
            val end = { event("AdSlotComplete"); event("AdSlotFinished"); nextSlot() }
            if (slot!!.ads.all { it.media == null }) end() else promise("releaseContent") { end() }
            return
        }
        if (next.media == null) {
            facade("addEventListener", "loadeddata")
            playing = true
            event("NonLinearDetected")
            return
        }
        // the ad's verifications are known before it plays
        if (next.verified) event("VerificationDetected")
        promise("load", next.media, true, true) { status ->
            if (status != "success") adError(401, "the player failed to load ${next.media}")
            else {
                playing = true
                event("AdStart"); event("AdImpression")
                event("AdCreativeView"); event("AdPlaying")
            }
        }
    }

    private fun adEnded(name: String): JsonElement? {
        playing = false
        event(name)
        nextAd()
        return null
    }

    private fun adError(code: Int, message: String): JsonElement? {
        apiError = errorJson(code, message)
        return adEnded("AdError")
    }

    /** An error as the SDK parses it (PluginError, AdError). */
    private fun errorJson(code: Int, message: String?) =
        JsonObject().apply { addProperty("code", code); addProperty("timestamp", System.currentTimeMillis()); addProperty("message", message) }

    /** Calls a promise-style FacadeBridge method; [then] runs with the status Kotlin settles it with. */
    private fun promise(method: String, vararg args: Any?, then: (String) -> Unit) {
        val rand = "r${++lastRand}"
        promises[rand] = then
        facade(method, *args, rand)
    }

    private fun facade(method: String, vararg args: Any?) = bridge("FacadeBridge", method, *args)

    private fun event(name: String): JsonElement? {
        events.add(name)
        val event = JsonObject().apply { addProperty("type", name); addProperty("timestamp", System.currentTimeMillis()); addProperty("issuer", "adcore") }
        bridge("SCCBridge", "sendEvent", event.toString())
        return null
    }

    /** A call from the page's script into an object Kotlin added with addJavascriptInterface. */
    private fun bridge(name: String, method: String, vararg args: Any?): Any? {
        // A real WebView calls addJavascriptInterface methods on its own background thread and
        // converts the JavaScript arguments, but here the method is found by name and argument
        // count and invoked by reflection on the calling thread with the Kotlin values as they
        // are.
        val target = webView.getJavascriptInterface(name)
        return target.javaClass.methods.first {
            it.name == method && it.parameterCount == args.size && it.isAnnotationPresent(JavascriptInterface::class.java)
        }.invoke(target, *args)
    }

    private fun Element.all(tag: String): List<Element> = getElementsByTagNameNS("*", tag).let { list -> List(list.length) { list.item(it) as Element } }

    private fun Element.xml(): String =
        StringWriter().also { TransformerFactory.newInstance().newTransformer().apply { setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes") }.transform(DOMSource(this), StreamResult(it)) }.toString()

    private fun Element.text(tag: String): String? = all(tag).firstOrNull()?.textContent?.trim()

    private fun seconds(time: String?): Double =
        time?.split(":")?.fold(0.0) { total, part -> total * 60 + part.toDouble() } ?: 0.0
}
