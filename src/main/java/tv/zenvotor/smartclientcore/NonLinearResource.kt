package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

@Generated
data class NonLinearResource(
  val type: NonLinearResourceType,
  val resource: String,
  val apiFramework: String,
  val creativeType: String
) : JSONConvertible {

}
