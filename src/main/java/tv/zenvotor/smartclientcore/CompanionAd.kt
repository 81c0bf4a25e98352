package tv.zenvotor.smartclientcore

import android.util.Xml

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

/**
 * ```
 * data class CompanionAd(
 *   id: String,
 *   companionXML: Xml,
 *   resources: CompanionAdResource[]
 * )
 * ```
 * @property id `String` Id of companion Ad.
 * @property companionXML `Xml` The companion xml element.
 * @property resources `CompanionAdResource[]` Resources of the companion ad as list of type and resource.
 */
@Generated
data class CompanionAd(

  val id: String,

  val companionXML: Xml,

  val resources: Array<CompanionAdResource>,

  ) : JSONConvertible
