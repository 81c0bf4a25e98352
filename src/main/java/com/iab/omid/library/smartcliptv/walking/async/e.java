/*
 * Task that turns its payload into a string in the background, then on the main thread hands that
 * string and the timestamp to the publisher a(...) of each ad session from the registry's b()
 * whose id is in its set.
 */
package com.iab.omid.library.smartcliptv.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public class e extends a {

    public e(b_2 provider, HashSet<String> adSessionIds, JSONObject payload, long timestamp) {
        super(provider, adSessionIds, payload, timestamp);
    }

    private void b(String s) {
        com.iab.omid.library.smartcliptv.internal.c registry = com.iab.omid.library.smartcliptv.internal.c.c();
        // With no registry instance nothing is published, but the listener is still notified
        // through super.onPostExecute.
        if (registry != null) {
            for (com.iab.omid.library.smartcliptv.adsession.a adSession : registry.b()) {
                if (c_2.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().a(s, e);
                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        return d.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        b(s);
        super.onPostExecute(s);
    }
}
