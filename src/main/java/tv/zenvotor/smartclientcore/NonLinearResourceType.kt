package tv.zenvotor.smartclientcore

/** VAST element names of a non-linear resource. */
enum class NonLinearResourceType { StaticResource, HTMLResource, IFrameResource }
