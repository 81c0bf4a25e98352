// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// when an impression counts.
package com.iab.omid.library.smartcliptv.adsession;

public enum ImpressionType { BEGIN_TO_RENDER }
