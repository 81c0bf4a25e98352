@file:JvmName("SelroNoPackageKt")

package com.selrono

import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson

/**
 * Copies map values into classOfT fields by matching names through a Gson tree.
 */
fun <T> ReadableMap.transform(classOfT: Class<T>): T {
  val gson = Gson()
  val json = gson.toJsonTree(this.toHashMap())
  return gson.fromJson(json, classOfT)
}
