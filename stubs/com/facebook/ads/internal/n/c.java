// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal.n;

/**
 * The product a request is for.
 */
public enum c {
    ADS
}
