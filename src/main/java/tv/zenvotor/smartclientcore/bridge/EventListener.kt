package tv.zenvotor.smartclientcore.bridge

/**
 * Handle of one listener registration on the [Bridge]; removing it removes only this registration.
 */
class EventListener<T>(val event: String, internal val callback: (T) -> Unit)
