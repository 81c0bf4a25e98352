package tv.zenvotor.smartclientcore.interfaces

import tv.zenvotor.smartclientcore.AdLinearityType
import tv.zenvotor.smartclientcore.Generated
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

@Generated
data class AdBreak<T>(
  val tag: T?,
  val type: AdLinearityType = AdLinearityType.LINEAR,
  val response: String? = null,
  val opener: SeparationClip? = null,
  val closer: SeparationClip? = null,
  val bumper: SeparationClip? = null
) : JSONConvertible {
  @Generated
  companion object {
    operator fun invoke(
      response: String? = null,
      opener: SeparationClip? = null,
      closer: SeparationClip? = null,
      bumper: SeparationClip? = null
    ) = AdBreak<String>(
      tag = null,
      response = response,
      opener = opener,
      closer = closer,
      bumper = bumper
    )
  }
}
