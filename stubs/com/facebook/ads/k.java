// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads;

/**
 * The interstitial's listener: the banner's four events, then displayed and dismissed.
 */
public interface k extends d {
    void d(a_2 ad);

    void e(a_2 ad);
}
