// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal.l;

import android.content.res.Resources;

/**
 * Screen facts.
 */
public class n {

    /**
     * The screen density.
     */
    public static float b = Resources.getSystem().getDisplayMetrics().density;
}
