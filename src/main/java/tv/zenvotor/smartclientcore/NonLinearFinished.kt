/*
 * Handles the ad-finished event by removing the shared ad view from its container, logging under
 * the scope's class name when debugging.
 */
package tv.zenvotor.smartclientcore

import android.util.Log
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import tv.zenvotor.smartclientcore.interfaces.AdEvent

internal class NonLinearFinished(
    private val scope: CoroutineScope,
    private val adView: Ref.ObjectRef<View?>,
    private val adContainer: ViewGroup
) : (AdEvent) -> Unit {
    override fun invoke(it: AdEvent) {
        if (coreDebug && LOG_LEVEL.LIBRARY == LOG_LEVEL.JS) {
            Log.d(scope::class.java.simpleName, "the nonlinear ad finished")
        }
        // The holder is not cleared, so it still refers to the removed view.
        adView.element?.let { adContainer.removeView(it) }
    }
}
