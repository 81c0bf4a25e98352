package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * ```
 * data class ClosedCaption(
 *   fileURL: String,
 *   type: String,
 *   language: String,
 *   linearity: AdLinearityType
 * )
 * ```
 * @property fileURL `String` URL to file.
 * @property type `String` Type of content in closed caption.
 * @property language `String` Language of captions.
 * @property linearity `AdLinearityType`
 */
@Generated
data class ClosedCaption(

  val fileURL: String,

  val type: String,

  val language: String,

  val linearity: AdLinearityType,

  ) : JSONConvertible
