// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// publishes state changes to a session's verification scripts; here they are recorded in the session.
package com.iab.omid.library.smartcliptv.publisher;

import com.iab.omid.library.smartcliptv.adsession.a;

public class AdSessionStatePublisher {
    private final a session;

    public AdSessionStatePublisher(a session) {
        this.session = session;
    }

    public void a(String state, long timestamp) {
        session.record("state " + state);
    }

    public void b(String state, long timestamp) {
        session.record("stateUpdate " + state);
    }
}
