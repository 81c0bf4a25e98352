// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// activation and version, the calls the ad SDK makes.
package com.iab.omid.library.smartcliptv;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static boolean activate(Context context) {
        if (context != null) active = true;
        return active;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return "1.4.12-stand-in";
    }
}
