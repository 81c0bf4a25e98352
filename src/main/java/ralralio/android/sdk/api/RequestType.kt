/*
 * Lists the request kinds, each carrying a short string code in value.
 */
package ralralio.android.sdk.api

enum class RequestType(val value: String) {
    PAGE(""), EVENT("ct"), FORM("fn"), MEDIA("mi")
}
