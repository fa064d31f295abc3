// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads.internal.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The banner's ad view: a plain coloured view.
 */
public class c_2 extends View {

    public c_2(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * What tells whether the ad shows: the view itself.
     */
    public View getViewabilityChecker() {
        return this;
    }
}
