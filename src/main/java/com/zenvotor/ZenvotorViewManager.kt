/*
 * Registers ZenvotorView with React Native under the name ZenvotorView and hands child additions
 * and removals straight to the view.
 */
package com.zenvotor

import android.view.View
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager

class ZenvotorViewManager : ViewGroupManager<ZenvotorView>() {

    override fun getName(): String {
        return "ZenvotorView"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): ZenvotorView {
        return ZenvotorView(reactContext)
    }

    override fun addView(parent: ZenvotorView?, child: View?, index: Int) {
        // The index is ignored, so each child is appended after the existing ones.
        parent?.addView(child)
    }

    override fun removeView(parent: ZenvotorView?, view: View?) {
        if (view != null) {
            parent?.removeView(view)
        }
    }
}
