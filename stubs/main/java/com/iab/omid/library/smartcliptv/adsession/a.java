// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// the concrete ad session. It records its events (start, registerAdView, ad and media events, finish) and its
// friendly obstructions; while started it is in the session registry (internal.c).
package com.iab.omid.library.smartcliptv.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.iab.omid.library.smartcliptv.internal.c;
import com.iab.omid.library.smartcliptv.publisher.AdSessionStatePublisher;

public class a extends AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final List<String> events = new ArrayList<>();
    public final Map<View, FriendlyObstructionPurpose> obstructions = new LinkedHashMap<>();
    public View adView;
    private final String adSessionId = UUID.randomUUID().toString();
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher(this);
    private boolean started;
    private boolean finished;

    a(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /**
     * The OM SDK sends ad and media events to the session's verification scripts, but this stub
     * sends nothing anywhere and only appends each event's text to events.
     */
    public synchronized void record(String event) {
        if (finished) throw new IllegalStateException("AdSession is finished");
        events.add(event);
    }

    @Override
    public void start() {
        if (started) return;
        record("start");
        started = true;
        c.c().a(this);
    }

    @Override
    public void finish() {
        if (finished) return;
        record("finish");
        finished = true;
        c.c().b(this);
    }

    @Override
    public void registerAdView(View adView) {
        record("registerAdView");
        this.adView = adView;
    }

    @Override
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (finished) return;
        obstructions.put(view, purpose);
    }

    @Override
    public void removeAllFriendlyObstructions() {
        if (finished) return;
        obstructions.clear();
    }

    @Override
    public String getAdSessionId() {
        return adSessionId;
    }

    public boolean isStarted() {
        return started && !finished;
    }

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return publisher;
    }
}
