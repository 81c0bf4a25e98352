package tv.zenvotor.smartclientcore

/** Variant of an ad as the page reports it; no value is named by the library. */
enum class AD_VARIANT
