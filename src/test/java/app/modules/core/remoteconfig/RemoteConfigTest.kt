/*
 * Robolectric tests of the remote config cache against a MockWebServer. A successful fetch is
 * stored, reaches the view model and is read back by a new repository. An HTTP error or an
 * unreachable server reports error while the bundled config stays in use. Each test configures the
 * registered repository the way the Application does, then calls fetch() and idles the main looper
 * until a callback has fired.
 */
package app.modules.core.remoteconfig

import android.os.Looper
import app.modules.core.remoteconfig.builder.repository.RepositoryConfigBuilder
import app.modules.core.remoteconfig.cache.CacheStrategy
import app.modules.core.remoteconfig.remote.RemoteConfigRepository
import app.modules.core.remoteconfig.source.InternalRepositoryConfig
import app.modules.core.remoteconfig.source.SourceType
import app.modules.core.utils.model.config.AppConfig
import it.evrinex.rainews.core.viewmodel.ConfigViewModel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Stops the mock server after each test.
     */
    @After
    fun stop() = server.shutdown()

    /** Configures [repository] as the Application does, with the remote source at [url]. */
    private fun configured(repository: CacheRef<AppConfig>, url: String) = repository.apply {
        val builder = RepositoryConfigBuilder<AppConfig>()
        builder.internalRepositoryConfig = InternalRepositoryConfig(app, SourceType.Default, null)
        // The second argument comes back as the version query parameter, which the first test
        // checks in the request path.
        builder.remoteConfigRemoteRepository = RemoteConfigRepository(url, "2.0.13", null)
        builder.resourceCacheStrategy = CacheStrategy.Default
        configure(builder.build())
    }

    /** Fetches and waits for a callback; returns "success" or "error". */
    private fun fetch(repository: CacheRef<*>): String {
        var outcome = ""
        // Either callback fills outcome; an empty string means no callback yet.
        repository.setCallbacks({ outcome = "success" }, { outcome = "error" })
        repository.fetch()
        // Polls up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so
        // callbacks posted there run. If none fires, the result is "" and the caller's assertion
        // fails.
        repeat(500) {
            if (outcome.isNotEmpty()) return outcome
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return outcome
    }

    @Suppress("UNCHECKED_CAST")
    private val registered get() = CacheRegistry.cache!!.get("appconfig") as CacheRef<AppConfig>

    @Test
    fun fetchedConfigIsStoredEmittedAndKeptAcrossRestart() {
        server.enqueue(MockResponse().setBody("""{"homeUrl":"https://news.example","siteUrl":"https://site.example"}"""))
        val repository = configured(registered, server.url("/MobileConfig.json").toString())
        val viewModel = ConfigViewModel()
        viewModel.load(app)
        // Before any fetch, the view model serves the bundled config's homeUrl.
        assertEquals("https://www.example.com", viewModel.configLiveData.value!!.homeUrl)

        assertEquals("success", fetch(repository))
        // The repository appends the configured version to the remote URL as a query parameter.
        assertEquals("/MobileConfig.json?version=2.0.13", server.takeRequest().path)
        assertEquals("https://news.example", repository.get()!!.homeUrl)
        // refreshConfig picks up the stored remote config, so siteUrl now comes from the mock
        // body.
        viewModel.refreshConfig(app)
        assertEquals("https://site.example", viewModel.configLiveData.value!!.siteUrl)

        // A fresh LazyRepository acts as an app restart. Its URL has nothing enqueued, yet get()
        // returns the fetched homeUrl, which shows the value was persisted.
        val afterRestart = configured(LazyRepository(AppConfig::class.java, null), server.url("/").toString())
        assertEquals("https://news.example", afterRestart.get()!!.homeUrl)
    }

    @Test
    fun httpErrorAndUnreachableServerCallErrorAndKeepTheBundledConfig() {
        server.enqueue(MockResponse().setResponseCode(404))
        val repository = configured(registered, server.url("/MobileConfig.json").toString())
        assertEquals("error", fetch(repository))
        // The failure is logged under the RemoteConfig tag together with the HTTP status code.
        assertTrue(ShadowLog.getLogsForTag("RemoteConfig").any { it.msg.contains("[http code: 404]") })
        assertEquals("https://www.example.com", repository.get()!!.homeUrl)

        // After shutdown the same URL no longer answers, so this fetch fails on the connection
        // rather than on a status code.
        server.shutdown()
        assertEquals("error", fetch(configured(registered, server.url("/MobileConfig.json").toString())))
    }
}
