package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

typealias Time = Number
typealias Area = Number

/**
 * ```
 * data class AdViewabilityConfig(
 *   area: Area = 50,
 *   time: Time = 2
 * )
 * ```
 * @property area `Area` Optional. Share of the view area. Default is `50`
 * @property time `Time` Optional. Duration in time. Default is `2`
 */
@Generated
data class AdViewabilityConfig(

  val area: Area = 50,

  val time: Time = 2

) : JSONConvertible
