// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// where the ad sits in the content.
package com.iab.omid.library.smartcliptv.adsession.media;

public enum Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }
