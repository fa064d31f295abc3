// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal.o;

/**
 * The kind of ad a loader loads.
 */
public enum a_2 {
    BANNER,
    INTERSTITIAL
}
