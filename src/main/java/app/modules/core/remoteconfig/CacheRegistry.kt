package app.modules.core.remoteconfig

import android.util.LruCache
import app.modules.core.remoteconfig.logging.DefaultLogger

/** The process-wide registry of config repositories, keyed by the lower-case simple name of the config class. */
object CacheRegistry {
    var cache: LruCache<String, CacheRef<*>>? = null
    var logger: DefaultLogger? = null
}
