// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads;

/**
 * What an interstitial caches before it reports loaded.
 */
public enum h {
    NONE
}
