package ralralio.android.sdk

/**
 * One tracking parameter of a screen annotated with [TrackPageDetail].
 */
annotation class TrackParams(val paramKey: String, val paramVal: String)
