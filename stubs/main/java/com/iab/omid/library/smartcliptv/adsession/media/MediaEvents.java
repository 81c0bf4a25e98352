// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// the media events of a video/audio ad session, recorded in the session.
package com.iab.omid.library.smartcliptv.adsession.media;

import com.iab.omid.library.smartcliptv.adsession.AdSession;
import com.iab.omid.library.smartcliptv.adsession.a;

public final class MediaEvents {
    private final a session;

    private MediaEvents(a session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents((a) adSession);
    }

    public void start(float duration, float mediaPlayerVolume) {
        session.record("start " + duration + " " + mediaPlayerVolume);
    }

    public void firstQuartile() { session.record("firstQuartile"); }

    public void midpoint() { session.record("midpoint"); }

    public void thirdQuartile() { session.record("thirdQuartile"); }

    public void complete() { session.record("complete"); }

    public void pause() { session.record("pause"); }

    public void resume() { session.record("resume"); }

    public void skipped() { session.record("skipped"); }

    public void volumeChange(float volume) { session.record("volumeChange " + volume); }

    public void playerStateChange(PlayerState state) { session.record("playerStateChange " + state); }

    public void adUserInteraction(InteractionType type) { session.record("adUserInteraction " + type); }
}
