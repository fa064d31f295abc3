// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads;

/**
 * The banner's listener: loaded, error, clicked, impression.
 */
public interface d {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);
}
