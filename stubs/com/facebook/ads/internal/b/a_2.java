// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal.b;

/**
 * The loaded event: which kind of ad was loaded.
 */
public class a_2 {

    private final com.facebook.ads.internal.o.a_2 type;

    public a_2(com.facebook.ads.internal.o.a_2 type) {
        this.type = type;
    }

    public com.facebook.ads.internal.o.a_2 a() {
        return type;
    }
}
