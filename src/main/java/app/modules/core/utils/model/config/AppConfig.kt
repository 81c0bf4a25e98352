package app.modules.core.utils.model.config

/** The app's remote configuration (MobileConfig.json). */
data class AppConfig(
    val homeUrl: String? = null,
    val siteUrl: String? = null,
    val baseUrl: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val entries: List<ConfigEntry>? = null
)

/** One section of the site: [path] and [url] match the pages that belong to it. */
data class ConfigEntry(
    val path: String = "",
    val url: String = "",
    val name: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val searchUrl: String? = null,
    val isInternal: Boolean? = null
)
