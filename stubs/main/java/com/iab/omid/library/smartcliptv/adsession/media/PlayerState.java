// Stand-in for the IAB Open Measurement SDK (Android, partner build "smartcliptv"), which Maven Central does not serve:
// the player's state.
package com.iab.omid.library.smartcliptv.adsession.media;

public enum PlayerState { NORMAL, FULLSCREEN }
