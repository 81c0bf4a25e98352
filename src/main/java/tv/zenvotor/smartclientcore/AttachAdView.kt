/*
 * Adds the held view to the container, or returns null when no view is held.
 */
package tv.zenvotor.smartclientcore

import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

internal fun attachAdView(
    adView: Ref.ObjectRef<View?>,
    adContainer: ViewGroup
): Unit? = adView.element?.let { adContainer.addView(it) }
