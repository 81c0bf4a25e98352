package tv.zenvotor.smartclientcore

/**
 * All values of [EVENT].
 */
@Generated
val EVENTS: Array<EVENT>
  get() = EVENT.values()
