// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.f;
import com.facebook.ads.h;
import com.facebook.ads.internal.n.c;
import com.facebook.ads.internal.n.d;
import com.facebook.ads.internal.view.c_2;

import java.util.EnumSet;

/**
 * The ad loader. With no ad server here, a load with a placement id reports loaded and one
 * without reports an error; a banner then delivers a plain view, an interstitial shows and is
 * dismissed through the main looper.
 */
public class a_2 {

    private final Context context;
    private final String placementId;
    private final com.facebook.ads.internal.o.a_2 type;
    private b_2 listener;
    private com.facebook.ads.internal.b.a_2 loaded;

    public a_2(Context context, String placementId, d requestSize, com.facebook.ads.internal.o.a_2 type, f adSize,
               c product, int count, boolean fullScreen) {
        this(context, placementId, requestSize, type, adSize, product, count, fullScreen, EnumSet.of(h.NONE));
    }

    public a_2(Context context, String placementId, d requestSize, com.facebook.ads.internal.o.a_2 type, f adSize,
               c product, int count, boolean fullScreen, EnumSet<h> cacheFlags) {
        this.context = context;
        this.placementId = placementId;
        this.type = type;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public com.facebook.ads.internal.b.a_2 a() {
        return loaded;
    }

    public void a(String bidderToken) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            loaded = null;
            listener.a(new com.facebook.ads.internal.c_2(new com.facebook.ads.c(2, "No placement id")));
        } else {
            loaded = new com.facebook.ads.internal.b.a_2(type);
            listener.a(loaded);
        }
    }

    public void b(String bidderToken) {
        a(bidderToken);
    }

    /**
     * Starts the loaded ad: a banner delivers its view and reports the impression; an
     * interstitial reports displayed, then dismissed.
     */
    public void b() {
        if (listener == null || loaded == null) {
            return;
        }
        if (type == com.facebook.ads.internal.o.a_2.BANNER) {
            c_2 view = new c_2(context);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a();
                    }
                }
            });
            listener.a(view);
            listener.b();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.c();
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.d();
                    }
                }
            });
        }
    }

    public void b(boolean force) {
        c();
    }

    /**
     * Destroys: no event is reported after it.
     */
    public void c() {
        listener = null;
        loaded = null;
    }

    /**
     * Pause: no ad refreshes here, so there is nothing to hold.
     */
    public void d() {
    }

    /**
     * Resume: the counterpart of d().
     */
    public void e() {
    }
}
