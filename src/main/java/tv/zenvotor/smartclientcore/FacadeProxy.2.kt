package tv.zenvotor.smartclientcore

/**
 * Returns the enum entry whose mapped value equals [value], or null if none matches.
 */
actual inline fun <reified T, V> ((T) -> V).find(value: V): T? where T : Enum<T> {
    // If several entries map to the same value, the first declared wins.
    return enumValues<T>().firstOrNull { this(it) == value }
}
