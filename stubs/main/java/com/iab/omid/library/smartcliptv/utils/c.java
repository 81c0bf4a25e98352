// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// JSON helpers of the SDK.
package com.iab.omid.library.smartcliptv.utils;

import org.json.JSONObject;

public class c {
    /** Whether both objects hold the same JSON. */
    public static boolean h(JSONObject first, JSONObject second) {
        if (first == null || second == null) return first == second;
        return first.toString().equals(second.toString());
    }
}
