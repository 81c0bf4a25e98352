// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// who reports a session's events.
package com.iab.omid.library.smartcliptv.adsession;

public enum Owner { NATIVE }
