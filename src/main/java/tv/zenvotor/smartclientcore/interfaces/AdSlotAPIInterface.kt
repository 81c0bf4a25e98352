package tv.zenvotor.smartclientcore.interfaces

import android.webkit.JavascriptInterface

import java.net.URL

import kotlinx.coroutines.Deferred

import tv.zenvotor.smartclientcore.AdError
import tv.zenvotor.smartclientcore.EVENT
import tv.zenvotor.smartclientcore.Generated
import tv.zenvotor.smartclientcore.PublicAd
import tv.zenvotor.smartclientcore.PublicAdSlot
import tv.zenvotor.smartclientcore.bridge.EventListener

@Generated
interface AdSlotAPIInterface {
  @JavascriptInterface
  suspend fun <T> initAdSlot(adBreak: AdBreak<T>, environmentVars: EnvironmentVars)

  @JavascriptInterface
  fun addEventListener(event: EVENT, call: (AdEvent) -> Unit): EventListener<AdEvent>

  @JavascriptInterface
  fun removeEventListener(event: EVENT, listener: EventListener<AdEvent>)

  val ad: Deferred<PublicAd?>?

  val adSlot: Deferred<PublicAdSlot?>?

  val error: Deferred<AdError?>?

  val rawXML: Deferred<String?>?

  @JavascriptInterface
  fun companionClickThrough(companionId: String, playerHandles: Boolean): Deferred<URL?>

  @JavascriptInterface
  fun clickThrough(playerHandles: Boolean): Deferred<URL?>

  @JavascriptInterface
  fun companionView(companionId: String)

  @JavascriptInterface
  fun verificationNotExecuted(vendor: Any?, reason: Any?)

  @JavascriptInterface
  fun startAdSlot()

  @JavascriptInterface
  fun stopAdSlot()

  @JavascriptInterface
  fun pauseAd()

  @JavascriptInterface
  fun resumeAd()

  @JavascriptInterface
  fun skipAd()

  @JavascriptInterface
  fun iconClickThrough(iconProgram: String, playerHandles: Boolean): Deferred<URL?>

  @JavascriptInterface
  fun iconView(iconProgram: String)

  @JavascriptInterface
  fun resize(size: ElementSize)

  @JavascriptInterface
  fun dispose()
}
