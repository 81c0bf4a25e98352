package tv.zenvotor.smartclientcore

/**
 * Initialization exception, carrying the message, code and timestamp of a [PluginError]
 */
class InitException(error: PluginError) : Exception(error.message) {
	/**
	 * Error code value
	 */
	val code = error.code

	/**
	 * Error timestamp
	 */
	val timestamp = error.timestamp
}
