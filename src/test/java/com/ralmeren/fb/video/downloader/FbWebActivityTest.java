/*
 * Starts FbWebActivity through LaunchApp, as the launcher would, and drives it through
 * Robolectric's shadow WebView: which URL loads first, what the toolbar buttons do, how back
 * behaves, the video dialog the bridge opens, and the counter that AppUtils keeps across closes.
 * The toolbar clicks wait out the shared debounce window, and the bridge calls come from a
 * separate thread, the way the page makes them.
 */
package com.ralmeren.fb.video.downloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.ralmeren.fb.video.downloader.activity.FbWebActivity;
import com.ralmeren.fb.video.downloader.activity.PlayVideoActivity;
import com.ralmeren.fb.video.downloader.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screen as the launcher starts it, its toolbar, video dialog and interstitial counter.
 */
@RunWith(RobolectricTestRunner.class)
public class FbWebActivityTest {

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.main_fb_web_web_view));
    }

    // The toolbar's buttons share one DebouncedClickListener: let its 500 ms pass between clicks.
    private static void click(Activity activity, int id) throws InterruptedException {
        // A 510 ms wait gives 10 ms of margin over the 500 ms window, so the next click is not
        // dropped.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
    }

    @Test
    public void startLoadsTheSiteOrTheGivenUrl() throws Exception {
        // With no URL extra the site root is loaded; a given URL is loaded unchanged.
        assertEquals("http://m.facebook.com", web(LaunchApp.launch(null)).getLastLoadedUrl());
        assertEquals("http://m.facebook.com/watch", web(LaunchApp.launch("http://m.facebook.com/watch")).getLastLoadedUrl());
    }

    @Test
    public void toolbar() throws Exception {
        Activity activity = LaunchApp.launch("http://m.facebook.com/watch");
        click(activity, R.id.main_fb_web_ib_home);
        assertEquals("http://m.facebook.com", web(activity).getLastLoadedUrl());

        // The shadow's history decides what reload loads, so the pushed page becomes the one that
        // is reloaded.
        web(activity).pushEntryToHistory("http://m.facebook.com/page");
        click(activity, R.id.main_fb_web_ib_reload);
        assertEquals("http://m.facebook.com/page", web(activity).getLastLoadedUrl());

        click(activity, R.id.main_fb_web_ib_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.dialog_guide_btn_ok).performClick();
        assertFalse(help.isShowing());

        View scrollUp = activity.findViewById(R.id.btn_scroll_up);
        View webView = activity.findViewById(R.id.main_fb_web_web_view);
        // The test expects the button to stay hidden while scrolling down to 300 and to appear
        // when scrolling back up to 100.
        webView.scrollTo(0, 300);
        assertEquals(View.GONE, scrollUp.getVisibility());
        webView.scrollTo(0, 100);
        assertEquals(View.VISIBLE, scrollUp.getVisibility());
        // A click scrolls the view back to the top and hides the button again.
        click(activity, R.id.btn_scroll_up);
        assertEquals(0, webView.getScrollY());
        assertEquals(View.GONE, scrollUp.getVisibility());

        click(activity, R.id.main_fb_web_ib_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageHistoryElseCloses() throws Exception {
        Activity activity = LaunchApp.launch(null);
        // With two history entries, back must call goBack once and keep the activity open; a fresh
        // activity with no history must finish instead.
        web(activity).pushEntryToHistory("http://m.facebook.com");
        web(activity).pushEntryToHistory("http://m.facebook.com/page");
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        Activity fresh = LaunchApp.launch(null);
        fresh.onBackPressed();
        assertTrue(fresh.isFinishing());
    }

    @Test
    public void videoDialogWatchAndCancel() throws Exception {
        // A page off the site, or one not over https, gets no dialog from the bridge.
        for (String page : new String[]{"http://m.facebook.com/watch", "https://video.example/watch"}) {
            LaunchApp.bridge((FbWebActivity) LaunchApp.launch(page), "http://video.example/v.mp4", "42");
            assertNull(ShadowDialog.getLatestDialog());
        }
        FbWebActivity activity = (FbWebActivity) LaunchApp.launch("https://m.facebook.com/watch");
        LaunchApp.bridge(activity, "http://video.example/v.mp4", "42");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Watch must close the dialog and start the player with the URL, the id as the name, and
        // the downloaded flag set to false.
        dialog.findViewById(R.id.dialog_option_video_layout_btn_watch).performClick();
        assertFalse(dialog.isShowing());
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("http://video.example/v.mp4", watch.getStringExtra("it_open_watch_video_url"));
        assertEquals("42", watch.getStringExtra("it_open_watch_video_name"));
        assertFalse(watch.getBooleanExtra("it_is_video_downloaded", true));

        LaunchApp.bridge(activity, "http://video.example/v.mp4", "42");
        dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and start nothing.
        dialog.findViewById(R.id.dialog_option_video_layout_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void interstitialCounterWrapsOnTheFourthClose() throws Exception {
        // Created here because this test builds the activity directly instead of going through
        // LaunchApp.launch.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        for (int close = 1; close <= 4; close++) {
            Robolectric.buildActivity(FbWebActivity.class).setup().destroy();
            // Each close adds one and wraps at 4: the counts read 1, 2, 3, then 0.
            assertEquals(close % 4, AppUtils.getWebViewCount(RuntimeEnvironment.getApplication()));
        }
        // Runs anything the closes posted with a delay of up to two seconds before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
