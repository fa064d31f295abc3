// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The debug overlay: the placement id, the package, the ad kind and whether the ad view shows.
 */
public class g_2 extends Drawable {

    private final Paint paint = new Paint();
    private String placementId;
    private String packageName;
    private com.facebook.ads.internal.o.a_2 type;
    private View adView;
    private boolean shown;

    public g_2() {
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    public void a(String placementId) {
        this.placementId = placementId;
    }

    public void b(String packageName) {
        this.packageName = packageName;
    }

    public void a(com.facebook.ads.internal.o.a_2 type) {
        this.type = type;
    }

    public void a(View adView) {
        this.adView = adView;
    }

    public boolean a() {
        return shown;
    }

    public void a(boolean shown) {
        this.shown = shown;
        invalidateSelf();
    }

    public void b() {
        adView = null;
        a(false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!shown) {
            return;
        }
        canvas.drawColor(0x99000000);
        String[] lines = {placementId, packageName, String.valueOf(type),
                "viewable: " + (adView != null && adView.isShown())};
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(String.valueOf(lines[i]), 8, 28 * (i + 1), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
