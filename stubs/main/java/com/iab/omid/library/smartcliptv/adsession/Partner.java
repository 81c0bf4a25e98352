// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// the integration partner named in each session context.
package com.iab.omid.library.smartcliptv.adsession;

public final class Partner {
    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) throw new IllegalArgumentException("Partner name and version are required");
        return new Partner(name, version);
    }
}
