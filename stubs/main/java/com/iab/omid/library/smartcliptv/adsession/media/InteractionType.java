// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// user interactions with the ad.
package com.iab.omid.library.smartcliptv.adsession.media;

public enum InteractionType { CLICK, INVITATION_ACCEPTED }
