package tv.zenvotor.smartclientcore.interfaces

/** Network reachability sent to the page; no value is named by the library. */
enum class Reachability
