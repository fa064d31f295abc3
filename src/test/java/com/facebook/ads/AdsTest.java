/*
 * Drives b, g and i under Robolectric and checks only what the test can observe: child views and
 * visibility, started intents, thrown exceptions, and the ordered callback words gathered in
 * events. The shared listener turns every callback into one word, so a whole load, show and
 * dismiss cycle compares as a single list. Anything posted to the main looper shows up in that
 * list only once a test idles the looper.
 */
package com.facebook.ads;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.internal.view.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AdChoices badge b, the banner g and the interstitial i on the SDK
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the listener and the assertions; each test runs on a fresh instance, so this list
     * starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Maps each callback to one word; the error callback yields "not loaded" only for c.e and
     * "error" for any other value.
     */
    private final k listener = new k() {
        public void a(a_2 ad) { events.add("loaded"); }
        public void a(a_2 ad, c error) { events.add(error == c.e ? "not loaded" : "error"); }
        public void b(a_2 ad) { events.add("clicked"); }
        public void c(a_2 ad) { events.add("impression"); }
        public void d(a_2 ad) { events.add("displayed"); }
        public void e(a_2 ad) { events.add("dismissed"); }
    };

    /**
     * Sends an ACTION_DOWN at (1, 1) with no matching ACTION_UP, so whatever reacts here reacts to
     * the down event alone.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void badgeExpandsOnATapThenOpensTheLink() {
        o ad = new o(null, new o.a_2("file:///icon.png", 20, 20), "http://ads.example/why", "token", false, false);
        b badge = new b(app, ad, true);
        TextView label = (TextView) badge.getChildAt(0);
        assertEquals("AdChoices", label.getText().toString());
        // A width of 0 means the label starts collapsed, before any tap.
        assertEquals(0, label.getLayoutParams().width);

        // The first tap must start no activity; only the second one opens the ACTION_VIEW link.
        tap(badge);
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(badge);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://ads.example/why", link.getDataString());

        // Built with the fifth argument true: the test expects GONE when the sixth argument is
        // false and VISIBLE when it is true.
        assertEquals(View.GONE, new b(app, new o("Ad", null, null, null, true, false), true).getVisibility());
        assertEquals(View.VISIBLE, new b(app, new o("Ad", null, null, null, true, true), true).getVisibility());
    }

    @Test
    public void bannerLoadsShowsTheViewAndReportsItsEvents() {
        // A null size and f.b must both be rejected in the constructor with
        // IllegalArgumentException.
        for (f size : new f[]{null, f.b}) {
            try {
                new g(app, "placement", size);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        g banner = new g(app, "placement", new f(320, 50));
        banner.setAdListener(listener);
        banner.a();
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof c_2);
        banner.getChildAt(0).performClick();
        // The click on the single child view must add "clicked" after the "loaded" and
        // "impression" words from a().
        assertEquals(List.of("loaded", "impression", "clicked"), events);

        banner.b();
        assertEquals(0, banner.getChildCount());

        g empty = new g(app, "", new f(320, 50));
        empty.setAdListener(listener);
        // With an empty placement, the fourth recorded word must be "error" and no child view is
        // added.
        empty.a();
        assertEquals("error", events.get(3));
        assertEquals(0, empty.getChildCount());
    }

    @Test
    public void interstitialShowsOncePerLoad() {
        i ad = new i(app, "placement");
        ad.a(listener);
        assertFalse(ad.d());
        // Between loads, d() may return true only once, and a second a() before the looper runs
        // must throw IllegalStateException.
        ad.a();
        assertTrue(ad.c());
        assertTrue(ad.d());
        try {
            ad.a();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertFalse(ad.d());
        shadowOf(Looper.getMainLooper()).idle();
        ad.a();
        // This list is checked after idling the main looper, so it includes the "displayed" and
        // "dismissed" words that were posted to it.
        assertEquals(List.of("not loaded", "loaded", "not loaded", "displayed", "dismissed", "loaded"), events);
        ad.b();
    }
}
