package ralralio.android.sdk

/**
 * Crash tracking level: NONE installs no handler, ALL tracks uncaught exceptions.
 */
enum class ExceptionType { NONE, ALL }
