/*
 * Makes the held view fill its parent, and does nothing when no view is held.
 */
package tv.zenvotor.smartclientcore

import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

internal fun resizeAdView(adView: Ref.ObjectRef<View?>) {
    adView.element?.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
}
