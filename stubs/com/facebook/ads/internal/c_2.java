// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal;

import com.facebook.ads.c;

/**
 * A load error.
 */
public class c_2 {

    private final c error;

    public c_2(c error) {
        this.error = error;
    }

    public c b() {
        return error;
    }
}
