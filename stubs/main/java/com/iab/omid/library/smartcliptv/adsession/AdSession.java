// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// an ad session; createAdSession makes the concrete session (adsession.a), which records what is done with it.
package com.iab.omid.library.smartcliptv.adsession;

import android.view.View;

import com.iab.omid.library.smartcliptv.Omid;

public abstract class AdSession {
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        if (configuration == null || context == null) throw new IllegalArgumentException("Configuration and context are required");
        return new a(configuration, context);
    }

    public abstract void start();

    public abstract void finish();

    public abstract void registerAdView(View adView);

    public abstract void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason);

    public abstract void removeAllFriendlyObstructions();

    public abstract String getAdSessionId();
}
