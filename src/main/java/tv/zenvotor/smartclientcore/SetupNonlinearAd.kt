/*
 * Builds and shows the view for a nonlinear ad from the first resource of the ad's first nonlinear
 * entry. A static image is read on the IO dispatcher and decoded into an ImageView, while HTML and
 * iframe resources get a view from createNonLinearWebView on the main thread. When a view exists,
 * the loaded-data callback fires and, if the ad has a duration, the ended callback is scheduled
 * that many seconds later. One Ref holder carries the view through resizeAdView, the ad-finished
 * listener and attachAdView, in that order.
 */
package tv.zenvotor.smartclientcore

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AdSlotAPI.setupNonlinearAd(scope: CoroutineScope,
                                       adContainer: ViewGroup) {

        // Suspends until the ad is ready; a null ad makes each later value null, so no view is
        // built.
        val currentAd = ad.await()
        val nonLinearAds = currentAd?.nonLinear?.firstOrNull()
        val nonlinearResource = nonLinearAds?.resources?.firstOrNull()

        var nonlinearView: View?=null
        scope.log(level = LOG_LEVEL.LIBRARY, tag = "NONLINEAR") { "nonlinearResource ${nonlinearResource} ${currentAd?.width}x${currentAd?.height}" }
        when (nonlinearResource?.type) {
            NonLinearResourceType.StaticResource  -> {
                nonlinearView = ImageView(adContainer.context).also {
                    it.scaleType = ImageView.ScaleType.FIT_XY
                    it.adjustViewBounds = true

                    it.setImageBitmap(
                        BitmapFactory.decodeStream(

                            withContext(Dispatchers.IO) {
                                loadNonLinearStream(nonlinearResource)
                            }
                        )
                    )
                }
            }

            NonLinearResourceType.HTMLResource,
            NonLinearResourceType.IFrameResource     -> {
                withContext(Dispatchers.Main.immediate) {
                    // createNonLinearWebView fills the holder, and its element, possibly null,
                    // becomes the view.
                    nonlinearView = Ref.ObjectRef<View?>().also { createNonLinearWebView(it, adContainer, nonlinearResource) }.element
                }
            }
            else                                         -> {
                scope.log(level = LOG_LEVEL.LIBRARY) { "unknown resource type ${nonlinearResource?.type}" }
            }
        }

        if (nonlinearView != null) {
            webView.facadeProxy.eventCallbackMap[PLAYER_EVENT_MAP.LOADED_DATA]?.invoke()

            val executor = Executors.newSingleThreadScheduledExecutor()
            // With a duration of 15, ENDED fires about 15 seconds after scheduling; with no
            // duration nothing here fires it.
            currentAd?.duration?.let { duration ->
                // ends the nonlinear ad once its duration has passed
                executor.schedule(
                    Runnable {
                        try {
                            scope.log(level = LOG_LEVEL.LIBRARY) { "the nonlinear ad finished, remove view and call ended" }
                            webView.facadeProxy.eventCallbackMap[PLAYER_EVENT_MAP.ENDED]?.invoke()
                        } catch (e: Exception) {
                            scope.log(level = LOG_LEVEL.LIBRARY) { "failed with $e" }
                        }
                    },
                    duration.toLong(), TimeUnit.SECONDS
                )
            }
            // The scheduled end still runs; the executor's thread then ends.
            executor.shutdown()
        }

        // The same holder goes to each later call, so an element set by one is seen by the others,
        // even when it starts null.
        val adView = Ref.ObjectRef<View?>().apply { element = nonlinearView }
        withContext(Dispatchers.Main.immediate) {
            resizeAdView(adView)
        }

        addSlotEventListener(EVENT.ON_AD_FINISHED, NonLinearFinished(scope, adView, adContainer))

        withContext(Dispatchers.Main.immediate) {
            attachAdView(adView, adContainer)
        }

        scope.log(level = LOG_LEVEL.LIBRARY) { "resources ${nonLinearAds?.resources?.toList()} and have $adContainer " }
}
