package app.modules.core.remoteconfig

import app.modules.core.remoteconfig.builder.repository.RepositoryConfig

/** A cached config of type [T]: its current value, its sources, and a fetch of the remote one. */
interface CacheRef<T> {
    /** The fetched or stored config, else the internal (bundled) one; null when none can be read. */
    fun get(): T?

    /** Downloads the remote config, keeps it, then calls the success callback, or the error one. */
    fun fetch()

    /** Replaces the callbacks; both run on the main thread. */
    fun setCallbacks(success: () -> Unit, error: () -> Unit)

    fun configure(config: RepositoryConfig<T>)
}
