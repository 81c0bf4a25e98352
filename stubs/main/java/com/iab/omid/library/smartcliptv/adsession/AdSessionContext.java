// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// a native session context: the partner, the OM JS service script and the verification scripts to load.
package com.iab.omid.library.smartcliptv.adsession;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    public final String omidJsScriptContent;
    public final List<VerificationScriptResource> verificationScriptResources;

    private AdSessionContext(Partner partner, String omidJs, List<VerificationScriptResource> resources) {
        this.partner = partner;
        this.omidJsScriptContent = omidJs;
        this.verificationScriptResources = new ArrayList<>(resources);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || verificationScriptResources == null) throw new IllegalArgumentException("Partner, OM JS and verification resources are required");
        return new AdSessionContext(partner, omidJsScriptContent, verificationScriptResources);
    }
}
