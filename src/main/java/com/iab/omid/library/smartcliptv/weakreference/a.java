/*
 * Weak reference to a View, which doesn't keep it from being collected.
 */
package com.iab.omid.library.smartcliptv.weakreference;

import android.view.View;

import java.lang.ref.WeakReference;

public class a extends WeakReference<View> {
    public a(View view) {
        super(view);
    }
}
