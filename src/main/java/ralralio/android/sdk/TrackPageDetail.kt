package ralralio.android.sdk

/**
 * Names an auto-tracked screen and gives its tracking parameters.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TrackPageDetail(
    val contextName: String = "",
    val trackingParams: Array<TrackParams> = []
)
