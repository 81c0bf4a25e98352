/*
 * Bridges a suspending setup call to the page-side core: the call is moved onto a private
 * single-thread coroutine scope, the publisher facade (when set) is installed into the web view's
 * proxy, and then the bridged core's setup runs with the given GlobalConfig. Its string answer
 * decides the outcome, resuming the caller either with an AdSlotAPI or with a SetupException. A
 * successful setup expects facade to be assigned before setup is called.
 */
package tv.zenvotor.smartclientcore

import java.util.concurrent.Executors

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import tv.zenvotor.smartclientcore.bridge.toObject
import tv.zenvotor.smartclientcore.interfaces.AdSlotAPIInterface
import tv.zenvotor.smartclientcore.interfaces.CoreInstanceInterface
import tv.zenvotor.smartclientcore.interfaces.FacadeBase
import tv.zenvotor.smartclientcore.interfaces.InternalCoreInstanceInterface

/**
 *
 * CoreInstance.setup(pluginSetup: GlobalConfig): AdSlotAPIInterface
 *
 */
internal class CoreInstance(
  private val webView: SCWebView,

  private var coreInstance: InternalCoreInstanceInterface =
    webView.bridge.getJsInterface<InternalCoreInstanceInterface>()

) : CoreInstanceInterface {

  internal var facade: FacadeBase? = null

  /**
   * All launched setup work runs on this one dedicated thread instead of the caller's thread.
   */
  private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

  private val coreInstanceScope = CoroutineScope(this.dispatcher)

  @Throws(SetupException::class)
  override suspend fun setup(pluginSetup: GlobalConfig): AdSlotAPIInterface = suspendCoroutine { continuation ->
    log(LOG_LEVEL.LIBRARY) { "setup" }
    coreDebug = pluginSetup.debug

        coreInstanceScope.launch {

          // PRE SETUP FACADE
          facade?.let {
            log(LOG_LEVEL.LIBRARY) { "facade exists, adding interface, ${it}" }
            // Installed before coreInstance.setup runs, so the facade is already in place while
            // that call executes.
            this@CoreInstance.webView.facadeProxy.publisherFacade = it
          }

          val apiOrError = coreInstance.setup(pluginSetup)
          log(LOG_LEVEL.LIBRARY) { "setup completed, returning api, ${apiOrError}" }

          // the JS side answers with the string "null" on success, otherwise with a serialized PluginError
          if ("${apiOrError}" != "null") {
            log(LOG_LEVEL.LIBRARY) { "setup apiOrError was not null, throwing ${apiOrError}" }
            // The serialized PluginError is parsed and rethrown to whoever awaits setup.
            continuation.resumeWithException(SetupException("${apiOrError}".toObject<PluginError>()))
          } else {
            log(LOG_LEVEL.LIBRARY) { "setup apiOrError was null string, continue normally" }
            continuation.resume(AdSlotAPI(webView, facade!!, pluginSetup))
          }

        }

  }
}
