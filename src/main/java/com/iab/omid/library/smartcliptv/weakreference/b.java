/*
 * Weak reference to a WebView, so holding it doesn't keep the WebView alive.
 */
package com.iab.omid.library.smartcliptv.weakreference;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class b extends WeakReference<WebView> {
    public b(WebView webView) {
        super(webView);
    }
}
