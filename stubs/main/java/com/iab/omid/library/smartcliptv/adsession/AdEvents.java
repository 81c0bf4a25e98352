// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// the ad events of a session (loaded, impression), recorded in the session.
package com.iab.omid.library.smartcliptv.adsession;

import com.iab.omid.library.smartcliptv.adsession.media.VastProperties;

public final class AdEvents {
    private final a session;

    private AdEvents(a session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents((a) adSession);
    }

    public void impressionOccurred() {
        session.record("impressionOccurred");
    }

    public void loaded(VastProperties vastProperties) {
        session.record("loaded " + vastProperties);
    }
}
