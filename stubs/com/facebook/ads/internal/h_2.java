// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug settings.
 */
public class h_2 {

    /**
     * Whether the debug overlay is on: for a debuggable app.
     */
    public static boolean b(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
