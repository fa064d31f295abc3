/*
 * Loads and shows one full-screen ad at a time through a com.facebook.ads.internal.a_2 loader
 * built with INTERSTITIAL type. Each load releases any earlier loader. Its b_2 callback sets the
 * ready flag e and forwards events to the k listener. d() shows the ad only when e is set, and the
 * loader's d() callback clears displaying and releases the loader. The order is: load, wait for
 * the loaded callback, then show; no new load is allowed until that d() callback arrives.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.facebook.ads.internal.b_2;
import com.facebook.ads.internal.c_2;

import java.util.EnumSet;

public class i implements a_2 {

    private static final com.facebook.ads.internal.n.c a;

    static {
        a = com.facebook.ads.internal.n.c.ADS;
    }

    private final Context context;
    private final String placementId;
    private com.facebook.ads.internal.a_2 d;
    private k g;
    // true once an ad is loaded and not yet shown
    private boolean e;
    // true while the ad is being displayed
    private boolean displaying;

    public i(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    private void a(EnumSet<h> adTypes, String bidderToken) {
        // The ready flag is cleared first, so c() reports false from here on, even when the
        // exception below is thrown.
        e = false;
        // displaying is cleared only by the d() callback, so loading is refused until that callback
        // arrives.
        if (displaying) {
            throw new IllegalStateException("InterstitialAd cannot be loaded while being displayed. Make sure your adapter calls adapterListener.onInterstitialDismissed().");
        } else {
            // Only one loader lives at a time; the previous one is released with c() before being
            // replaced.
            if (d != null) {
                d.c();
                d = null;
            }

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Unlike the banner, the size spec comes from the screen metrics, with f.b as the size
            // and the caller's adTypes passed on.
            d = new com.facebook.ads.internal.a_2(context, placementId, com.facebook.ads.internal.l.w.a(metrics), com.facebook.ads.internal.o.a_2.INTERSTITIAL, f.b, a, 1, true, adTypes);
            d.a(new b_2() {
                @Override
                public void a(View view) {
                }

                @Override
                public void a(com.facebook.ads.internal.b.a_2 adLoadedEvent) {
                    i.this.e = true;
                    if (i.this.g != null) {
                        i.this.g.a(i.this);
                    }

                }

                @Override
                public void a(c_2 adError) {
                    if (i.this.g != null) {
                        i.this.g.a(i.this, adError.b());
                    }

                }

                @Override
                public void a() {
                    if (i.this.g != null) {
                        i.this.g.b(i.this);
                    }

                }

                @Override
                public void b() {
                    if (i.this.g != null) {
                        i.this.g.c(i.this);
                    }

                }

                @Override
                public void c() {
                    if (i.this.g != null) {
                        i.this.g.d(i.this);
                    }

                }

                @Override
                public void d() {
                    i.this.displaying = false;
                    if (i.this.d != null) {
                        i.this.d.c();
                        i.this.d = null;
                    }

                    if (i.this.g != null) {
                        i.this.g.e(i.this);
                    }

                }
            });
            // The token is null when the load comes from a() or a(EnumSet).
            d.a(bidderToken);
        }
    }

    public void a() {
        // EnumSet.of(h.NONE) is the default type set.
        this.a(EnumSet.of(h.NONE));
    }

    public void a(k adListener) {
        this.g = adListener;
    }

    public void a(EnumSet<h> adTypes) {
        this.a(adTypes, null);
    }

    /**
     * The loader is released with b(true), unlike the c() used on reload and after dismissal.
     */
    public void b() {
        if (d != null) {
            d.b(true);
            d = null;
        }

    }

    public boolean c() {
        return e;
    }

    /**
     * Showing consumes the loaded ad: e goes false and displaying true, so a second call without a
     * new load reports c.e and returns false.
     */
    public boolean d() {
        if (!e) {
            if (g != null) {
                g.a(this, c.e);
            }
            return false;
        }
        d.b();
        displaying = true;
        e = false;
        return true;
    }
}
