/*
 * Bundles a repository's internal source, remote source and cache strategy. The builder starts
 * with no sources and the Default strategy, and each build passes its current values into a new
 * RepositoryConfig.
 */
package app.modules.core.remoteconfig.builder.repository

import app.modules.core.remoteconfig.cache.CacheStrategy
import app.modules.core.remoteconfig.remote.RemoteConfigRepository
import app.modules.core.remoteconfig.source.InternalRepositoryConfig

/** The sources of one config repository and how the fetched config is kept. */
class RepositoryConfig<T>(
    val internal: InternalRepositoryConfig?,
    val remote: RemoteConfigRepository?,
    val cacheStrategy: CacheStrategy
)

class RepositoryConfigBuilder<T> {
    var internalRepositoryConfig: InternalRepositoryConfig? = null
    var remoteConfigRemoteRepository: RemoteConfigRepository? = null
    var resourceCacheStrategy: CacheStrategy = CacheStrategy.Default

    fun build() = RepositoryConfig<T>(internalRepositoryConfig, remoteConfigRemoteRepository, resourceCacheStrategy)
}
