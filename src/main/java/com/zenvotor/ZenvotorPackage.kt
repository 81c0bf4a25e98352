/*
 * Registers one native module, ZenvotorModule, and one view manager, ZenvotorViewManager, with
 * React Native; new instances are made each time React asks for the lists.
 */
package com.zenvotor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ZenvotorPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(ZenvotorModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(ZenvotorViewManager())
  }
}
