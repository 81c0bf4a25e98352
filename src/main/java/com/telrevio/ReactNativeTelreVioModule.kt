/*
 * A native module exposing no React methods, known to JavaScript under the name TelreVio.
 */
package com.telrevio

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class ReactNativeTelreVioModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = NAME

  companion object {
    const val NAME = "TelreVio"
  }
}
