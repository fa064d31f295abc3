/*
 * Hosts an ad view inside a RelativeLayout. The constructor rejects a null or f.b size, builds a
 * com.facebook.ads.internal.a_2 loader of BANNER type and registers a b_2 callback. That callback
 * installs whatever view the loader presents and forwards the error and other events to the d
 * listener. a() starts or repeats a load through a(String), b() tears down the loader and overlay,
 * and window visibility changes go to the loader's e() and d(). The fields e, adView and h are
 * shared by all these paths and are nulled on teardown.
 */
package com.facebook.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.b_2;
import com.facebook.ads.internal.g_2;
import com.facebook.ads.internal.h_2;
import com.facebook.ads.internal.view.c_2;

public class g extends RelativeLayout implements a_2 {

    private static final com.facebook.ads.internal.n.c a;

    static {
        a = com.facebook.ads.internal.n.c.ADS;
    }

    private final f adSize;
    private final DisplayMetrics metrics;
    private final String placementId;
    private com.facebook.ads.internal.a_2 e;
    private d adListener;
    private View adView;
    private g_2 h;
    private volatile boolean loadStarted;

    public g(Context context, final String placementId, f adSize) {
        super(context);
        // The check runs before any field is set, so a rejected size leaves no loader created.
        if (adSize == null || adSize == f.b) {
            throw new IllegalArgumentException("adSize");
        } else {
            this.metrics = this.getContext().getResources().getDisplayMetrics();
            this.adSize = adSize;
            this.placementId = placementId;
            // The size is converted once and fixed into the loader; later resizing only touches
            // the installed view.
            com.facebook.ads.internal.n.d adSizeSpec = com.facebook.ads.internal.l.w.a(adSize);
            this.e = new com.facebook.ads.internal.a_2(context, placementId, adSizeSpec, com.facebook.ads.internal.o.a_2.BANNER, adSize, a, 1, false);
            this.e.a(new b_2() {
                @Override
                public void a(View view) {
                    if (view == null) {
                        throw new IllegalStateException("Cannot present null view");
                    } else {
                        g.this.adView = view;
                        // Only one child is kept: any earlier ad view is removed before the new
                        // one is added, so repeated presents replace rather than stack.
                        g.this.removeAllViews();
                        g.this.addView(g.this.adView);
                        // Only c_2 views are resized to adSize against the screen metrics; other
                        // views keep their own layout.
                        if (g.this.adView instanceof c_2) {
                            com.facebook.ads.internal.l.w.a(g.this.metrics, g.this.adView, g.this.adSize);
                        }

                        // The listener is told only after the view is in the hierarchy.
                        if (g.this.adListener != null) {
                            g.this.adListener.a(g.this);
                        }

                        // The h overlay is built only when h_2.b(context) holds, and b() checks
                        // the same condition before removing it.
                        if (h_2.b(g.this.getContext())) {
                            g.this.h = new g_2();
                            g.this.h.a(placementId);
                            g.this.h.b(g.this.getContext().getPackageName());
                            if (g.this.e.a() != null) {
                                g.this.h.a(g.this.e.a().a());
                            }

                            if (g.this.adView instanceof c_2) {
                                g.this.h.a(((c_2) g.this.adView).getViewabilityChecker());
                            }

                            g.this.adView.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    // Bounds are set at click time so the overlay matches the
                                    // view's current size; the click then flips h's boolean state
                                    // and is consumed.
                                    g.this.h.setBounds(0, 0, g.this.adView.getWidth(), g.this.adView.getHeight());
                                    g.this.h.a(!g.this.h.a());
                                    return true;
                                }
                            });
                            g.this.adView.getOverlay().add(g.this.h);
                        }

                    }
                }

                @Override
                public void a(com.facebook.ads.internal.b.a_2 adLoadedEvent) {
                    // e is null once b() has run, so this check skips a call on a released loader.
                    if (g.this.e != null) {
                        g.this.e.b();
                    }
                }

                @Override
                public void a(com.facebook.ads.internal.c_2 adError) {
                    if (g.this.adListener != null) {
                        g.this.adListener.a(g.this, adError.b());
                    }
                }

                @Override
                public void a() {
                    if (g.this.adListener != null) {
                        g.this.adListener.b(g.this);
                    }
                }

                @Override
                public void b() {
                    if (g.this.adListener != null) {
                        g.this.adListener.c(g.this);
                    }
                }
            });
        }
    }

    /**
     * The first call goes to e.a with the token, later calls to e.b; loadStarted is volatile, so a
     * flag set on one thread is seen on the others.
     */
    private void a(String bidderToken) {
        if (!loadStarted) {
            e.a(bidderToken);
            loadStarted = true;
        } else if (e != null) {
            e.b(bidderToken);
        }
    }

    public void a() {
        a(null);
    }

    /**
     * Teardown order matters: the loader is released with b(true) and dropped, the overlay is
     * removed from adView while it is still set, and only then are children and adView cleared.
     */
    public void b() {
        if (e != null) {
            e.b(true);
            e = null;
        }

        if (h != null && h_2.b(getContext())) {
            h.b();
            adView.getOverlay().remove(h);
        }

        this.removeAllViews();
        this.adView = null;
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation re-applies the sizing, using the metrics object
        // fetched in the constructor.
        if (adView != null) {
            com.facebook.ads.internal.l.w.a(metrics, adView, adSize);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (e != null) {
            // VISIBLE maps to e.e() and GONE to e.d(). INVISIBLE falls to default and changes
            // nothing, and no call is made once b() has cleared e.
            switch (visibility) {
                default:
                    break;
                case VISIBLE:
                    e.e();
                    break;
                case GONE:
                    e.d();
            }
        }

    }

    public void setAdListener(d adListener) {
        this.adListener = adListener;
    }
}
