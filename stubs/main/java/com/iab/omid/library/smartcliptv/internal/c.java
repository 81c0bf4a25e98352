// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// the registry of started ad sessions, which the SDK's async state publishing (walking/async) walks.
package com.iab.omid.library.smartcliptv.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.iab.omid.library.smartcliptv.adsession.a;

public class c {
    private static final c INSTANCE = new c();
    private final List<a> sessions = new ArrayList<>();

    public static c c() {
        return INSTANCE;
    }

    public synchronized void a(a session) {
        sessions.add(session);
    }

    public synchronized void b(a session) {
        sessions.remove(session);
    }

    public synchronized Collection<a> b() {
        return new ArrayList<>(sessions);
    }
}
