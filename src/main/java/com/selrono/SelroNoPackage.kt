/*
 * Exposes five native modules and no view managers to React Native, and adds a transform helper
 * that turns a bridge map into a typed object.
 */
package com.selrono

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ViewManager
import com.google.gson.Gson
import com.selrono.cmp.CmpModule
import com.selrono.comscore.Comscore
import com.selrono.mapp.Mapp
import com.selrono.ralralio.RalraLioTracker

class SelroNoPackage : ReactPackage {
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

/**
 * Round-trips through Gson: the map becomes a JSON tree, which is then bound to the fields of
 * classOfT; a fresh Gson is made on every call.
 */
fun <T> ReadableMap.transform(classOfT: Class<T>): T {
  val gson = Gson()
  val json = gson.toJsonTree(this.toHashMap())
  return gson.fromJson(json, classOfT)
}
