package ralralio.android.sdk.data.entity

import ralralio.android.sdk.TrackParams

/**
 * An auto-tracked screen: its request and the parameters of its TrackPageDetail annotation.
 */
internal class DataAnnotationClass(val trackRequest: TrackRequest, val trackParams: Array<TrackParams>)
