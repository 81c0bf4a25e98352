/*
 * Task that writes null to its provider on a background thread and returns null.
 */
package com.iab.omid.library.smartcliptv.walking.async;

public class d extends b {

    public d(b_2 provider) {
        super(provider);
    }

    @Override
    protected String doInBackground(Object... objects) {
        b.a(null);
        return null;
    }
}
