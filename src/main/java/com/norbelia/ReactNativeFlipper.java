/*
 * Flipper setup hook whose body does nothing, so calling it has no effect.
 */
package com.norbelia;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    // Intentionally empty.
  }
}
