// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads;

/**
 * An ad: the banner view g and the interstitial i.
 */
public interface a_2 {
}
