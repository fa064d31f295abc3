/*
 * Runs real downloads end to end against a local HttpServer whose video response can be paused
 * halfway, so a test can look at the notification and the partial file while the download is in
 * progress. setUp gives each test mounted storage, a fresh WorkManager and a validated network.
 * waitFor then polls the main looper until worker results appear as toasts, files or
 * notifications. The release latch controls when the second half of the body is sent, and tearDown
 * releases it so that no server thread is left blocked.
 */
package com.ralmeren.fb.video.downloader;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ralmeren.fb.video.downloader.activity.FbWebActivity;
import com.ralmeren.fb.video.downloader.application.FbVideoApplication;
import com.ralmeren.fb.video.downloader.activity.PlayVideoActivity;
import com.ralmeren.fb.video.downloader.utils.VideoStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download through DownloadScheduler and DownloadWorker from a server on
 * 127.0.0.1, its Stop action, and the application that starts WorkManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Filled in setUp with the index taken modulo 256 (byte 256 becomes 0), so a missing or
     * shifted byte makes the array comparison fail.
     */
    private static final byte[] VIDEO = new byte[5000];

    private HttpServer server;
    /**
     * Holds back the second half of /video.mp4 until counted down; tests that need the download to
     * finish release it themselves.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else touches VideoStorage, so the singleton is rebuilt on this
        // test's storage.
        LaunchApp.mountStorage();
        // Each test has its own application: drop the WorkManager of the last one.
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            // Clearing both static fields lets the next WorkManager.getInstance call initialise
            // against this test's application.
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The host's part: the network that a connected phone reports.
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        for (int i = 0; i < VIDEO.length; i++) {
            VIDEO[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port; url() reads back the port that was chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends the first half, then the rest once the test releases it.
        server.createContext("/video.mp4", exchange -> {
            // The full length of 5000 is declared up front, so the client expects 5000 bytes while
            // only 2500 have been sent.
            exchange.sendResponseHeaders(200, VIDEO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(VIDEO, 0, VIDEO.length / 2);
                out.flush();
                // Waits at most 20 seconds; if the client has gone, for example after Stop, the
                // write fails and the exception is dropped.
                release.await(20, TimeUnit.SECONDS);
                out.write(VIDEO, VIDEO.length / 2, VIDEO.length - VIDEO.length / 2);
            } catch (Exception ignored) {
            }
        });
        server.createContext("/missing.mp4", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Counting down before stop frees a handler still waiting on the latch, so the server can
        // shut down.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls for up to 20 seconds; each pass idles the main looper so posted toasts and callbacks
     * run, then sleeps 20 ms so the worker threads can make progress.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void waitForToast(int message) throws InterruptedException {
        String text = app.getString(message);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private File videoFile(String id) {
        return new File(VideoStorage.getInstance(app).getDownloadDir(), id + ".mp4");
    }

    /**
     * The notification posted under id 1000, or null when none is showing; tests rely on null to
     * show it was removed.
     */
    private Notification downloadNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000);
    }

    @Test
    public void applicationStartsWorkManagerOnDemand() {
        assertTrue(app instanceof FbVideoApplication);
        assertNotNull(WorkManager.getInstance(app));
    }

    private void downloadFromWeb(String path, String id) throws Exception {
        // Starts on an https facebook page, because the bridge shows no dialog for pages that are
        // off the site or not https.
        LaunchApp.bridge((FbWebActivity) LaunchApp.launch("https://m.facebook.com/watch"), url(path), id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_option_video_layout_btn_download).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadFromDialogSavesTheVideoWithAStopNotification() throws Exception {
        downloadFromWeb("/video.mp4", "1234");
        waitFor(() -> downloadNotification() != null);
        Notification notification = downloadNotification();
        assertEquals("Stop", notification.actions[0].title.toString());
        // The content text is the video id plus ".mp4", which is also the name of the file on
        // disk.
        assertEquals("1234.mp4", shadowOf(notification).getContentText().toString());
        // Released only after the notification has been checked, so the check happens while the
        // download is still in progress.
        release.countDown();
        waitForToast(R.string.msg_success);
        assertArrayEquals(VIDEO, Files.readAllBytes(videoFile("1234").toPath()));
        assertNull(downloadNotification());
    }

    @Test
    public void downloadFailures() throws Exception {
        // An id with a parent-directory step must fail straight away, with no waiting, and must
        // not create x.mp4 one level above the download directory.
        downloadFromWeb("/video.mp4", "../x");
        assertEquals(app.getString(R.string.msg_download_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(VideoStorage.getInstance(app).getDownloadDir(), "../x.mp4").exists());

        // A 404 fails inside the worker, so the failure toast arrives later and the notification
        // must be gone.
        downloadFromWeb("/missing.mp4", "404");
        waitForToast(R.string.msg_download_fail);
        assertNull(downloadNotification());
    }

    private PlayVideoActivity player(String url, String name) {
        Intent intent = new Intent(app, PlayVideoActivity.class)
                .putExtra("it_open_watch_video_url", url)
                .putExtra("it_open_watch_video_name", name)
                .putExtra("it_is_video_downloaded", false);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
    }

    @Test
    public void downloadFromPlayerMenu() throws Exception {
        // An empty URL is refused at once with the cannot-download toast.
        player("", "video").onOptionsItemSelected(new RoboMenuItem(R.id.menu_download));
        assertEquals(app.getString(R.string.msg_video_can_not_download), ShadowToast.getTextOfLatestToast());

        // Released first so this download never pauses halfway.
        release.countDown();
        player(url("/video.mp4"), "").onOptionsItemSelected(new RoboMenuItem(R.id.menu_download));
        waitForToast(R.string.msg_success);
        List<File> videos = VideoStorage.getInstance(app).listVideoFiles(app);
        assertEquals(1, videos.size());
        // With an empty name, the file gets 16 random letters and digits, the same characters
        // AppUtils.randomString uses.
        assertTrue(videos.get(0).getName().matches("[0-9A-Za-z]{16}\\.mp4"));
    }

    @Test
    public void stopCancelsTheWorkAndLeavesNoPartialFile() throws Exception {
        downloadFromWeb("/video.mp4", "777");
        // Waits until the first half has been written, so Stop lands in the middle of the
        // download.
        waitFor(() -> downloadNotification() != null && videoFile("777").exists());
        downloadNotification().actions[0].actionIntent.send();
        waitFor(() -> {
            try {
                // The work is looked up by its tag, which is the video id, "777".
                return WorkManager.getInstance(app).getWorkInfosByTag("777").get().get(0).getState() == WorkInfo.State.CANCELLED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(downloadNotification());
        // Releasing the server after the cancel lets its handler finish, and the partial file must
        // still be deleted.
        release.countDown();
        waitFor(() -> !videoFile("777").exists());
    }
}
