package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * ```
 * data class CompanionAdResource(
 *   type: String,
 *   resource: String
 * )
 * ```
 * @property type `String` Type of the companion ad resource.
 * @property resource `String` The resource content as string.
 */
@Generated
data class CompanionAdResource(

  val type: String,

  val resource: String

) : JSONConvertible
