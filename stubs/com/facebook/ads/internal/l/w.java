// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal.l;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.f;
import com.facebook.ads.internal.n.d;

/**
 * Sizes and links.
 */
public class w {

    /**
     * The size a banner request asks for.
     */
    public static d a(f adSize) {
        return new d(adSize.getWidth(), adSize.getHeight());
    }

    /**
     * The size a full-screen request asks for: the screen in dp.
     */
    public static d a(DisplayMetrics metrics) {
        return new d(Math.round(metrics.widthPixels / metrics.density), Math.round(metrics.heightPixels / metrics.density));
    }

    /**
     * Sizes a banner view in its RelativeLayout to adSize in pixels, centred.
     */
    public static void a(DisplayMetrics metrics, View view, f adSize) {
        int width = adSize.getWidth() > 0 ? Math.round(adSize.getWidth() * metrics.density) : ViewGroup.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, Math.round(adSize.getHeight() * metrics.density));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
    }

    /**
     * Opens the link with an ACTION_VIEW intent.
     */
    public static void a(k opener, Context context, Uri uri, String token) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
