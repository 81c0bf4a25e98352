package app.modules.core.remoteconfig.remote

import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** The remote source: a GET of [url], telling the config's [versionName] in the "version" query parameter. */
class RemoteConfigRepository(private val url: String, private val versionName: String, client: OkHttpClient?) {
    private val client = client ?: OkHttpClient()

    fun call(): Call {
        val target = url.toHttpUrl().newBuilder().addQueryParameter("version", versionName).build()
        return client.newCall(Request.Builder().url(target).build())
    }
}
