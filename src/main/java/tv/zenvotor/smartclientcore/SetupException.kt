/*
 * Exception carrying a PluginError's message, code and timestamp.
 */
package tv.zenvotor.smartclientcore

class SetupException(error: PluginError) : Exception(error.message) {

    val code: Number
    val timestamp: Long

    init {
        code = error.code
        timestamp = error.timestamp
    }
}
