package tv.zenvotor.smartclientcore

/** LIBRARY messages are the library's own; only JS messages print, and only in debug (see Log.kt). */
enum class LOG_LEVEL { LIBRARY, JS }
