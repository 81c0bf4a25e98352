/*
 * Immutable value holder of five strings, including location, carrier and client user-agent text.
 */
package ralralio.android.sdk.data.model

data class GeoLocalizationData(
    val country: String,
    val city: String,
    val anonym: String,
    val carrier: String,
    val xClientUserAgent: String

)
