package app.modules.core.remoteconfig.source

enum class SourceType {
    /** The app's assets. */
    Default
}
