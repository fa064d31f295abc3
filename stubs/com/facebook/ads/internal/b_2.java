// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal;

import android.view.View;

/**
 * The loader's listener: view delivered, loaded, error, clicked, impression, displayed,
 * dismissed.
 */
public class b_2 {
    public void a(View view) {
    }

    public void a(com.facebook.ads.internal.b.a_2 adLoadedEvent) {
    }

    public void a(c_2 adError) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
