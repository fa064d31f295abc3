/*
 * Builds a small tappable label view for the native ad held in nativeAd. The constructor either
 * hides the view or adds a TextView, plus an icon sized from the icon's values and the screen
 * density in expandable mode. The touch listener runs a two-state cycle through the expanded flag.
 * A tap while collapsed calls expandLabel, which animates the width out to fit the label and,
 * three seconds after that animation ends, animates it back and clears the flag. A tap while
 * expanded passes the string from nativeAd.p(), parsed as a Uri, to w.a.
 */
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

public class b extends RelativeLayout {
    private final Context context;
    private final o nativeAd;
    // screen density
    private final float density;
    // label view
    private TextView labelView;
    // label text
    private String label;
    // true while the label is shown in full
    private boolean expanded = false;

    public b(Context context, final o nativeAd, boolean expandable) {
        super(context);
        this.context = context;
        this.nativeAd = nativeAd;
        // Density is read once from a static, and every dp value below is multiplied by it, e.g. 4
        // dp at density 2.0 gives 8 px.
        this.density = com.facebook.ads.internal.l.n.b;
        // When both checks hold the view is hidden and no children are built, so labelView and
        // label stay null.
        if (this.nativeAd.d() && !this.nativeAd.a().h()) {
            this.setVisibility(GONE);
        } else {
            this.label = this.nativeAd.q();
            // A null or empty label falls back to fixed text, so expandLabel never measures an
            // empty string.
            if (TextUtils.isEmpty(this.label)) {
                this.label = "AdChoices";
            }

            o.a_2 icon = this.nativeAd.o();
            final LayoutParams adsContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only the down event is consumed, and every other event returns false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (b.this.expanded) {
                            // With no URL string nothing is opened, but the down event is still
                            // consumed.
                            if (!TextUtils.isEmpty(b.this.nativeAd.p())) {
                                com.facebook.ads.internal.l.w.a(new com.facebook.ads.internal.l.k(), b.this.context, Uri.parse(b.this.nativeAd.p()), nativeAd.w());
                            }
                        } else {
                            b.this.expandLabel();
                        }

                        return true;
                    } else {
                        return false;
                    }
                }
            });
            this.labelView = new TextView(this.context);
            this.addView(this.labelView);
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Expandable mode needs an icon. Without one the view starts expanded with only the
            // label, so the first tap goes straight to the link branch.
            if (expandable && icon != null) {
                ImageView iconView = this.addIconView(icon);
                labelParams.addRule(ALIGN_PARENT_RIGHT, iconView.getId());
                // Zero width keeps the label hidden next to the icon until expandLabel widens it.
                labelParams.width = 0;
                // With icon.b() of 20 and density 2.0 the container is round(24 * 2.0) = 48 px
                // wide; the height works the same way from icon.c() plus 2.
                adsContainerParams.width = Math.round((float) (icon.b() + 4) * this.density);
                adsContainerParams.height = Math.round((float) (icon.c() + 2) * this.density);
                this.expanded = false;
            } else {
                this.expanded = true;
            }

            this.setLayoutParams(adsContainerParams);
            labelParams.addRule(CENTER_VERTICAL, TRUE);
            this.labelView.setLayoutParams(labelParams);
            this.labelView.setSingleLine();
            this.labelView.setText(this.label);
            this.labelView.setTextSize(10.0F);
            this.labelView.setTextColor(-4341303);
        }
    }

    private ImageView addIconView(o.a_2 adIcon) {
        ImageView iconView = new ImageView(this.context);
        this.addView(iconView);
        // The icon's values are scaled to pixels, e.g. 20 at density 1.5 gives 30 px, and become
        // the view's width and height.
        LayoutParams iconParams = new LayoutParams(Math.round((float) adIcon.b() * this.density), Math.round((float) adIcon.c() * this.density));
        iconParams.addRule(ALIGN_PARENT_LEFT);
        iconParams.addRule(CENTER_VERTICAL, TRUE);
        iconParams.setMargins(Math.round(4.0F * this.density), Math.round(2.0F * this.density), Math.round(2.0F * this.density), Math.round(2.0F * this.density));
        iconView.setLayoutParams(iconParams);
        o.a(adIcon, iconView);
        return iconView;
    }

    // Widens the view to show the label, then shrinks it back after a delay
    private void expandLabel() {
        final Paint paint = new Paint();
        // getTextSize returns pixels after the earlier setTextSize(10) call, so measureText gives
        // the label's on-screen width.
        paint.setTextSize(this.labelView.getTextSize());
        // endWidth adds the label width plus 4 dp to the current width: startWidth 48 and text 80
        // px at density 2 give textWidth 88 and endWidth 136.
        final int textWidth = Math.round(paint.measureText(this.label) + 4.0F * this.density);
        final int startWidth = this.getWidth();
        final int endWidth = textWidth + startWidth;
        // Set before the animation starts, so a second tap during the 300 ms expansion takes the
        // link branch instead of expanding again.
        this.expanded = true;
        Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // This is a linear step between the two widths. At interpolatedTime 0.5 with 48
                // and 136 the container is 92 px, and the label gets 92 - 48 = 44 px, only the
                // space beyond the collapsed width.
                int availWidth = (int) ((float) startWidth + (float) (endWidth - startWidth) * interpolatedTime);
                b.this.getLayoutParams().width = availWidth;
                b.this.requestLayout();
                b.this.labelView.getLayoutParams().width = availWidth - startWidth;
                b.this.labelView.requestLayout();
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
                        // Collapses only if still shown; expanded is cleared first so the next
                        // tap expands again.
                        if (b.this.expanded) {
                            b.this.expanded = false;
                            Animation collapseAnimation = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    // This runs the expansion in reverse, so the label width
                                    // returns to 0 at the end.
                                    int availWidth = (int) ((float) endWidth + (float) (startWidth - endWidth) * interpolatedTime);
                                    b.this.getLayoutParams().width = availWidth;
                                    b.this.requestLayout();
                                    b.this.labelView.getLayoutParams().width = availWidth - startWidth;
                                    b.this.labelView.requestLayout();
                                }

                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };
                            collapseAnimation.setDuration(300L);
                            // fillAfter keeps the final frame's transformation once the animation
                            // ends, as in the expansion.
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
