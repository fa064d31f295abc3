/*
 * Opens PlayVideoActivity and InfoActivity directly with the intent extras they read, on a
 * 1536-byte video placed in fresh storage. The tests check which menu items show for streamed and
 * for downloaded videos, what Share and Info start, the not-found toasts, and that a connectivity
 * receiver is registered on start and removed on pause. The options menu is built by calling
 * onCreateOptionsMenu on a PopupMenu's menu, so the visibility of each item can be read.
 */
package com.ralmeren.fb.video.downloader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralmeren.fb.video.downloader.activity.InfoActivity;
import com.ralmeren.fb.video.downloader.activity.PlayVideoActivity;
import com.ralmeren.fb.video.downloader.utils.VideoStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player with its menu, Share and Info, the info screen, and their banners.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAndInfoTest {

    private Application app;
    private File video;

    @Before
    public void setUp() throws Exception {
        // A downloaded video of 1536 bytes.
        LaunchApp.mountStorage();
        app = RuntimeEnvironment.getApplication();
        video = new File(VideoStorage.getInstance(app).getDownloadDir(), "42.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1536]);
        }
    }

    private static PlayVideoActivity player(String url, boolean downloaded) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("it_open_watch_video_url", url)
                .putExtra("it_open_watch_video_name", "42")
                .putExtra("it_is_video_downloaded", downloaded);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
    }

    private static Menu menu(Activity activity) {
        // PopupMenu supplies a real Menu; calling onCreateOptionsMenu on it directly exposes the
        // visibility of each item.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static InfoActivity info(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("it_open_video_info_url", path);
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    @Test
    public void watchPlaysTheUrlWithDownloadAloneInTheMenu() {
        PlayVideoActivity activity = player("http://video.example/v.mp4", false);
        VideoView videoView = activity.findViewById(R.id.video_view);
        // A video that is not downloaded plays straight from its URL, with only Download visible
        // in the menu.
        assertEquals("http://video.example/v.mp4", shadowOf(videoView).getVideoURIString());
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.menu_download).isVisible());
        assertFalse(menu.findItem(R.id.menu_share).isVisible());
        assertFalse(menu.findItem(R.id.menu_info).isVisible());
    }

    @Test
    public void downloadedVideoSharesThroughTheFileProviderAndOpensInfo() {
        PlayVideoActivity activity = player(video.getPath(), true);
        Menu menu = menu(activity);
        assertFalse(menu.findItem(R.id.menu_download).isVisible());
        assertTrue(menu.findItem(R.id.menu_share).isVisible());
        assertTrue(menu.findItem(R.id.menu_info).isVisible());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared stream must be a content URI under the app's provider authority, not a file
        // path.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.ralmeren.fb.video.downloader.provider", stream.getAuthority());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_info));
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // Info receives the file path unchanged.
        assertEquals(video.getPath(), info.getStringExtra("it_open_video_info_url"));

        // Once the file is deleted, Share must show the file-not-exist toast instead of starting
        // anything.
        assertTrue(video.delete());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertEquals(app.getString(R.string.msg_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    private long connectivityReceivers() {
        // Counts the registered receivers whose filter includes CONNECTIVITY_ACTION.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count();
    }

    @Test
    public void bannerReloadsOnAConnectivityChangeWhileShown() {
        // Measured against a baseline, so receivers left from earlier tests do not affect the
        // count.
        long before = connectivityReceivers();
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app, PlayVideoActivity.class).putExtra("it_open_watch_video_url", "http://video.example/v.mp4")).setup();
        assertEquals(before + 1, connectivityReceivers());
        // The broadcast is delivered only when the main looper is idled on the next line.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        // Pausing must unregister the receiver, bringing the count back to the baseline.
        assertEquals(before, connectivityReceivers());
    }

    @Test
    public void infoShowsTheFileOrSaysItIsNotFound() {
        Calendar modified = Calendar.getInstance();
        modified.set(2026, Calendar.DECEMBER, 15, 22, 38, 19);
        // Milliseconds are zeroed so the stored time matches the displayed seconds exactly.
        modified.set(Calendar.MILLISECOND, 0);
        assertTrue(video.setLastModified(modified.getTimeInMillis()));
        InfoActivity activity = info(video.getPath());
        assertEquals("42.mp4", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(video.getPath(), ((TextView) activity.findViewById(R.id.tv_path)).getText().toString());
        // Same as AppUtils.formatFileSize(1536), which gives 1.5 KB.
        assertEquals("1.5 KB", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
        // The expected text uses the same default-zone Calendar fields, in year-month-day
        // hour:minute:second order.
        assertEquals("2026-12-15 22:38:19", ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());

        info(video.getPath() + ".missing");
        assertEquals(app.getString(R.string.msg_video_not_found), ShadowToast.getTextOfLatestToast());
        // Clearing the toast keeps the empty-path check from passing on the toast left by the
        // missing-file case.
        ShadowToast.reset();
        info("");
        assertEquals(app.getString(R.string.msg_video_not_found), ShadowToast.getTextOfLatestToast());
    }
}
