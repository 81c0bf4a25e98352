package app.modules.core.utils.config

import app.modules.core.remoteconfig.CacheRegistry
import app.modules.core.utils.model.config.AppConfig
import java.util.Locale

object ConfigProvider {
    /** The config held by the registry's "appconfig" repository. */
    fun current(): AppConfig? =
        CacheRegistry.cache?.get(AppConfig::class.java.simpleName.lowercase(Locale.getDefault()))?.get() as AppConfig?
}
