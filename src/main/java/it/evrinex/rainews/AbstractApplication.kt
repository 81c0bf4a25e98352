/*
 * Boots the application process by starting Koin with the app modules plus the extra modules and
 * creating the eager singletons. It then registers the application with the process lifecycle,
 * prepares the shared remote-config repository for AppConfig and creates the notification channel.
 * The repository is kept in CacheRegistry's LRU cache under the lowercase class-name key, and the
 * activities repeat that same lookup, so this setup has to run before them. The subclass hook
 * onAppStarted runs last.
 */
package it.evrinex.rainews

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.LruCache
import android.webkit.URLUtil
import app.modules.core.remoteconfig.CacheRef
import app.modules.core.remoteconfig.CacheRegistry
import app.modules.core.remoteconfig.LazyRepository
import app.modules.core.remoteconfig.builder.repository.RepositoryConfigBuilder
import app.modules.core.remoteconfig.cache.CacheStrategy
import app.modules.core.remoteconfig.logging.DefaultLogger
import app.modules.core.remoteconfig.remote.RemoteConfigRepository
import app.modules.core.remoteconfig.source.InternalRepositoryConfig
import app.modules.core.remoteconfig.source.SourceType
import app.modules.core.utils.model.config.AppConfig
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.Locale
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

abstract class AbstractApplication : Application(), LifecycleObserver {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@AbstractApplication)
            // Both module lists are loaded as one combined list; createEagerInstances then builds
            // every definition marked eager right away, still inside onCreate.
            koin.loadModules(appModules + appModuleExtra)
            koin.createEagerInstances()
        }
        // DeepLinkActivity reads this same process-wide lifecycle state to decide whether the app
        // is already started.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        val configUrl = "https://config.example/common/conf/mobile/prod/config/MobileConfig.json"
        val versionName = "2.0.13"
        val logger = DefaultLogger()
        // The cache holds at most two entries, so a third put evicts the least recently used one,
        // and later lookups of an evicted key build a new LazyRepository.
        CacheRegistry.cache = LruCache(2)
        CacheRegistry.logger = logger
        // cached repositories are looked up by the lowercase simple name of the config class
        val key = AppConfig::class.java.simpleName.lowercase(Locale.getDefault())
        // This is an unchecked cast, and the value is null when nothing is stored under the key
        // yet.
        var repository = CacheRegistry.cache?.get(key) as CacheRef<AppConfig>?
        if (repository == null) {
            repository = LazyRepository(AppConfig::class.java, CacheRegistry.logger)
            if (CacheRegistry.cache != null) {
                CacheRegistry.logger?.log(1, "$key object not cached. Adding now")
                CacheRegistry.cache!!.put(key, repository)
            }
        }
        val builder = RepositoryConfigBuilder<AppConfig>()
        builder.internalRepositoryConfig = InternalRepositoryConfig(this, SourceType.Default, null)
        // If URLUtil rejects the URL, require throws IllegalArgumentException with the URL in the
        // message, and onCreate stops before the repository is configured.
        require(URLUtil.isValidUrl(configUrl)) { "Url not valid: $configUrl" }
        builder.remoteConfigRemoteRepository = RemoteConfigRepository(configUrl, versionName, null)
        builder.resourceCacheStrategy = CacheStrategy.Default
        // The built config combines the default internal source, the remote JSON source with the
        // version name, and the default cache strategy.
        repository.configure(builder.build())

        // Notification channels exist only from API 26, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val name = "Breaking news"
            val descriptionText = "Breaking news";
            // The id "1" is what notifications must use to post to this channel. Creating a
            // channel whose id already exists does not reset an importance the user has changed.
            val mChannel = NotificationChannel("1", name, importance)
            mChannel.description = descriptionText
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannels(listOf(mChannel))
        }
        // This call comes last, so subclass code already finds Koin, the config repository and the
        // channel in place.
        onAppStarted()
    }

    /**
     * Subclasses put their own startup code here; it runs at the end of onCreate.
     */
    abstract fun onAppStarted()
}
