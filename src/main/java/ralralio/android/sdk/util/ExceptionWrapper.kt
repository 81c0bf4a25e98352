package ralralio.android.sdk.util

/**
 * Wraps an error as a name and a custom message
 */
class ExceptionWrapper(val name: String, val customMessage: String) : Exception()
