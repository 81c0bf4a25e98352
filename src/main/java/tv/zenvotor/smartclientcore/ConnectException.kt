package tv.zenvotor.smartclientcore

/**
 * Carries the message, code and timestamp of a [PluginError].
 */
class ConnectException(error: PluginError) : Exception(error.message) {
  /**
   * Copies the error's code so callers need not keep the PluginError.
   */
  val code = error.code
  val timestamp = error.timestamp
}
