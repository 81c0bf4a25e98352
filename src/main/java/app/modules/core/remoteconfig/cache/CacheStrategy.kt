package app.modules.core.remoteconfig.cache

enum class CacheStrategy {
    /** The fetched config is kept on disk and read again at the next start. */
    Default
}
