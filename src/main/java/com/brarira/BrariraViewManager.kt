/*
 * Registers the React Native view name "BrariraView" and builds a new PlayerView for each view
 * instance React creates.
 */
package com.brarira

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class BrariraViewManager : SimpleViewManager<PlayerView>() {
  override fun getName() = REACT_CLASS

  override fun createViewInstance(reactContext: ThemedReactContext) = PlayerView(reactContext)

  companion object {
    private const val REACT_CLASS = "BrariraView"
  }
}
