/*
 * Lists the ways ad requests can be made; XHR is the only one.
 */
package tv.zenvotor.smartclientcore

enum class AD_REQUEST_METHOD { XHR }
