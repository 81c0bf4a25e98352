/*
 * Keeps one typed config and finds it only when asked. get answers from memory, else from the JSON
 * file kept on disk, else from the bundled asset, and caches what it parsed. fetch enqueues the
 * remote GET. A 2xx, parseable body is written to that file under the Default strategy, becomes
 * the value and posts success. A missing remote, a network error, a bad status or an unparseable
 * body posts error instead. configure has to come first: with no config, get yields null and fetch
 * reports that no remote source is set.
 */
package app.modules.core.remoteconfig

import android.os.Handler
import android.os.Looper
import app.modules.core.remoteconfig.builder.repository.RepositoryConfig
import app.modules.core.remoteconfig.cache.CacheStrategy
import app.modules.core.remoteconfig.logging.DefaultLogger
import com.google.gson.Gson
import it.evrinex.rainews.remoteconfig.exeptions.HttpException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * A config repository that reads its sources only when asked: [get] returns the fetched config, else the one
 * kept by the cache strategy, else the internal one; [fetch] downloads the remote one.
 */
class LazyRepository<T>(private val clazz: Class<T>, private val logger: DefaultLogger?) : CacheRef<T> {
    private var config: RepositoryConfig<T>? = null
    private var success: () -> Unit = {}
    private var error: () -> Unit = {}
    /**
     * Volatile because the OkHttp callback thread writes it while get reads it from the caller's
     * thread.
     */
    @Volatile private var value: T? = null
    /**
     * Both callbacks are posted through this handler, so they run on the main thread and not on
     * OkHttp's thread.
     */
    private val main = Handler(Looper.getMainLooper())

    override fun configure(config: RepositoryConfig<T>) {
        this.config = config
    }

    override fun setCallbacks(success: () -> Unit, error: () -> Unit) {
        this.success = success
        this.error = error
    }

    override fun get(): T? {
        value?.let { return it }
        val kept = keptFile()?.takeIf { it.exists() }?.let { parse(it.readText()) }
        // When neither source yields a config, the value stays null, so the next get reads the
        // sources again.
        value = kept ?: config?.internal?.read()?.let { parse(it) }
        return value
    }

    override fun fetch() {
        val remote = config?.remote
        if (remote == null) {
            logger?.log(1, "${clazz.simpleName}: no remote source configured")
            main.post { error() }
            return
        }
        remote.call().enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = failed(e)

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.use {
                        if (!it.isSuccessful) throw HttpException(it.code, it.message)
                        it.body!!.string()
                    }
                    val fetched = parse(body) ?: throw IOException("Empty config")
                    if (config?.cacheStrategy == CacheStrategy.Default) keptFile()?.writeText(body)
                    value = fetched
                    main.post { success() }
                } catch (e: Exception) {
                    failed(e)
                }
            }
        })
    }

    private fun failed(e: Exception) {
        logger?.log(1, "${clazz.simpleName} fetch failed: ${e.message}")
        main.post { error() }
    }

    private fun parse(json: String): T? = Gson().fromJson(json, clazz)

    private fun keptFile(): File? {
        val internal = config?.internal ?: return null
        if (config?.cacheStrategy != CacheStrategy.Default) return null
        // For AppConfig this is filesDir/appconfig.json; the root locale keeps the name the same
        // on every device.
        return File(internal.context.filesDir, "${clazz.simpleName.lowercase(Locale.ROOT)}.json")
    }
}
