// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal.l;

/**
 * What the link opener w.a(k, Context, Uri, String) takes: it opens each link alike.
 */
public class k {
}
