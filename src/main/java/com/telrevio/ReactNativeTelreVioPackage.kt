package com.telrevio

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Arrays

/**
 * Registers ReactNativeTelreVioModule as the only native module; the package provides no view
 * managers.
 */
class ReactNativeTelreVioPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    Arrays.asList<NativeModule>(
      ReactNativeTelreVioModule(reactContext)
    )

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    listOf()
}
