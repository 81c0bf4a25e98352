/*
 * Names the device kinds the library reports; MOBILE is the only one.
 */
package tv.zenvotor.smartclientcore.interfaces

enum class DeviceType { MOBILE }
