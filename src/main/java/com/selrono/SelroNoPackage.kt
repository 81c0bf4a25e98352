package com.selrono

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.selrono.cmp.CmpModule
import com.selrono.comscore.Comscore
import com.selrono.mapp.Mapp
import com.selrono.ralralio.RalraLioTracker

class SelroNoPackage : ReactPackage {
  /**
   * A new instance of each module is built per call; JS reaches each by its getName value.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(
      Nielsen(reactContext),
      Comscore(reactContext),
      Mapp(reactContext),
      RalraLioTracker(reactContext),
      CmpModule(reactContext)
    )
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }

}
