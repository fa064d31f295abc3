package com.facebook.ads;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Badge with an optional icon and a text label; while collapsed a tap expands the label, and while
 * shown in full a tap opens the URI parsed from p().
 */
public class b extends RelativeLayout {
    private final Context a;
    private final o b_3;
    // screen density
    private final float c;
    // label view
    private TextView e;
    // label text
    private String f;
    // true while the label is shown in full
    private boolean d = false;

    public b(Context context, final o nativeAd, boolean expandable) {
        super(context);
        this.a = context;
        this.b_3 = nativeAd;
        this.c = com.facebook.ads.internal.l.n.b;
        // When both checks hold the view is hidden (8 is View.GONE) and no children are built, so
        // e and f stay null.
        if (this.b_3.d() && !this.b_3.a().h()) {
            this.setVisibility(8);
        } else {
            this.f = this.b_3.q();
            if (TextUtils.isEmpty(this.f)) {
                // Fallback label when q() returns null or an empty string.
                this.f = "AdChoices";
            }

            o.a_2 icon = this.b_3.o();
            final LayoutParams adsContainerParams = new LayoutParams(-2, -2);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // 0 is MotionEvent.ACTION_DOWN; only the down event is consumed, and every
                    // other event returns false.
                    if (event.getAction() == 0) {
                        if (b.this.d) {
                            if (!TextUtils.isEmpty(b.this.b_3.p())) {
                                com.facebook.ads.internal.l.w.a(new com.facebook.ads.internal.l.k(), b.this.a, Uri.parse(b.this.b_3.p()), nativeAd.w());
                            }
                        } else {
                            b.this.a();
                        }

                        return true;
                    } else {
                        return false;
                    }
                }
            });
            this.e = new TextView(this.a);
            this.addView(this.e);
            LayoutParams labelParams = new LayoutParams(-2, -2);
            // With an icon, the label starts at width 0 and the container is the icon size plus 4
            // dp wide and 2 dp tall, e.g. a 20x20 icon at density 2.0 gives 48x44 px; without an
            // icon the label is shown in full from the start.
            if (expandable && icon != null) {
                ImageView iconView = this.a(icon);
                // 11 is RelativeLayout.ALIGN_PARENT_RIGHT.
                labelParams.addRule(11, iconView.getId());
                labelParams.width = 0;
                adsContainerParams.width = Math.round((float) (icon.b() + 4) * this.c);
                adsContainerParams.height = Math.round((float) (icon.c() + 2) * this.c);
                this.d = false;
            } else {
                this.d = true;
            }

            this.setLayoutParams(adsContainerParams);
            // 15 is CENTER_VERTICAL and -1 is RelativeLayout.TRUE.
            labelParams.addRule(15, -1);
            this.e.setLayoutParams(labelParams);
            this.e.setSingleLine();
            this.e.setText(this.f);
            this.e.setTextSize(10.0F);
            this.e.setTextColor(-4341303);
        }
    }

    private ImageView a(o.a_2 adIcon) {
        ImageView iconView = new ImageView(this.a);
        this.addView(iconView);
        LayoutParams iconParams = new LayoutParams(Math.round((float) adIcon.b() * this.c), Math.round((float) adIcon.c() * this.c));
        // 9 is RelativeLayout.ALIGN_PARENT_LEFT.
        iconParams.addRule(9);
        iconParams.addRule(15, -1);
        iconParams.setMargins(Math.round(4.0F * this.c), Math.round(2.0F * this.c), Math.round(2.0F * this.c), Math.round(2.0F * this.c));
        iconView.setLayoutParams(iconParams);
        o.a(adIcon, iconView);
        return iconView;
    }

    // Widens the view to show the label, then shrinks it back after a delay
    private void a() {
        final Paint paint = new Paint();
        paint.setTextSize(this.e.getTextSize());
        // Text width plus 4 dp of padding, e.g. 60 px of text at density 2.0 gives 68 px; the end
        // width is the current width plus this amount.
        final int textWidth = Math.round(paint.measureText(this.f) + 4.0F * this.c);
        final int startWidth = this.getWidth();
        final int endWidth = textWidth + startWidth;
        // Marked as shown before animating, so a tap during the animation opens the link instead
        // of restarting the expansion.
        this.d = true;
        Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int availWidth = (int) ((float) startWidth + (float) (endWidth - startWidth) * interpolatedTime);
                b.this.getLayoutParams().width = availWidth;
                b.this.requestLayout();
                // The label takes only the width beyond startWidth, growing from 0 to textWidth.
                b.this.e.getLayoutParams().width = availWidth - startWidth;
                b.this.e.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Collapses only if still marked as shown; d is cleared first so the next
                        // tap expands again.
                        if (b.this.d) {
                            b.this.d = false;
                            Animation collapseAnimation = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    int availWidth = (int) ((float) endWidth + (float) (startWidth - endWidth) * interpolatedTime);
                                    b.this.getLayoutParams().width = availWidth;
                                    b.this.requestLayout();
                                    b.this.e.getLayoutParams().width = availWidth - startWidth;
                                    b.this.e.requestLayout();
                                }

                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };
                            collapseAnimation.setDuration(300L);
                            collapseAnimation.setFillAfter(true);
                            b.this.startAnimation(collapseAnimation);
                        }

                    }
                }, 3000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        expandAnimation.setDuration(300L);
        expandAnimation.setFillAfter(true);
        this.startAnimation(expandAnimation);
    }
}
