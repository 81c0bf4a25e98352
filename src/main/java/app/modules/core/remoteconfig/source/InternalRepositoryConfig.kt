package app.modules.core.remoteconfig.source

import android.content.Context

/** The config the app ships: an asset, [assetName] or else MobileConfig.json. */
class InternalRepositoryConfig(val context: Context, private val type: SourceType, private val assetName: String?) {
    fun read(): String? = when (type) {
        SourceType.Default -> runCatching {
            context.assets.open(assetName ?: "MobileConfig.json").bufferedReader().use { it.readText() }
        }.getOrNull()
    }
}
