// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// kinds of creative.
package com.iab.omid.library.smartcliptv.adsession;

public enum CreativeType { VIDEO, AUDIO }
