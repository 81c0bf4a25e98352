/*
 * Base task that carries a JSON payload, a timestamp and a set of ad session ids, which subclasses
 * use to pick the sessions they publish to.
 */
package com.iab.omid.library.smartcliptv.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a extends b {

    protected final HashSet<String> c_2;
    protected final JSONObject d;
    protected final long e;

    public a(b_2 provider, HashSet<String> adSessionIds, JSONObject payload, long timestamp) {
        super(provider);
        // The ids go into a new set, so later changes to the caller's set don't reach this task.
        this.c_2 = new HashSet<>(adSessionIds);
        this.d = payload;
        this.e = timestamp;
    }

}
