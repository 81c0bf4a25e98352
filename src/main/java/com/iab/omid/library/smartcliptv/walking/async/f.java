/*
 * Task that, in the background, passes the payload and the provider's current object to utils.c.h;
 * when that returns true nothing is written, otherwise the payload is stored in the provider and
 * returned as a string, which on the main thread goes with the timestamp to the publisher b(...)
 * of each ad session whose id is in the set.
 */
package com.iab.omid.library.smartcliptv.walking.async;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class f extends a {

    public f(b_2 provider, HashSet<String> adSessionIds, JSONObject payload, long timestamp) {
        super(provider, adSessionIds, payload, timestamp);
    }

    private void b(String s) {
        com.iab.omid.library.smartcliptv.internal.c registry = com.iab.omid.library.smartcliptv.internal.c.c();
        if (registry != null) {
            for (com.iab.omid.library.smartcliptv.adsession.a adSession : registry.b()) {
                if (c_2.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().b(s, e);
                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        boolean match = com.iab.omid.library.smartcliptv.utils.c.h(
                d,
                b.a()
        );
        // A true result returns null, which makes onPostExecute skip publishing.
        if (match)
            return null;
        else {
            b.a(d);
            return d.toString();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // A null or empty string publishes nothing, yet the listener is still told the task
        // finished.
        if (!TextUtils.isEmpty(s))
            b(s);
        super.onPostExecute(s);
    }
}
