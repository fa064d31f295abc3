/*
 * Helpers shared by the other tests, plus a test run by hand that starts the app, renders it to a
 * PNG and prints the URL loaded. The helpers follow the real startup path: launch resolves the
 * launcher activity from the manifest, bridge calls processVideo off the main thread and then runs
 * what it posted, and mountStorage gives each test mounted external storage and forgets the old
 * VideoStorage instance.
 */
package com.ralmeren.fb.video.downloader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.ralmeren.fb.video.downloader.activity.FbWebActivity;
import com.ralmeren.fb.video.downloader.utils.VideoStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the manifest's MAIN/LAUNCHER activity as the Android launcher
 * does, with the it_open_url_video extra when -Dapp.url gives one, renders its window to
 * target/screen.png and prints the URL that its web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * Starts the app as the launcher does; the host's part first: a real WebView allows
     * CookieSyncManager.getInstance() from its construction on, Robolectric's only after this.
     */
    public static Activity launch(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(app);
        // Asks the package manager for the launch intent, so the class that starts is whichever
        // one the manifest marks as launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null or empty URL leaves the extra unset, so the activity falls back to its default
        // page.
        if (url != null && !url.isEmpty()) {
            intent.putExtra("it_open_url_video", url);
        }
        // asSubclass makes the launch fail if the launcher component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * The page's part: calls FBDownloader.processVideo on a thread of its own, as the JavaScript
     * bridge does, then runs what that call posted to the main thread.
     */
    public static void bridge(FbWebActivity activity, String url, String videoId) throws InterruptedException {
        Thread bridge = new Thread(() -> activity.processVideo(url, videoId));
        bridge.start();
        // Joining first ensures processVideo has returned and posted its work before the looper is
        // idled.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's part for a download: mounted external storage, as a phone has it, and a
     * VideoStorage made anew on it, since each test has its own storage.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // Only drops the old instance; the next getInstance builds a new one on the storage
        // mounted above.
        VideoStorage.instance = null;
    }

    @Test
    public void start() throws Exception {
        // With app.url unset, System.getProperty returns null and the default page loads.
        Activity activity = launch(System.getProperty("app.url"));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Loaded: " + shadowOf((WebView) activity.findViewById(R.id.main_fb_web_web_view)).getLastLoadedUrl());
    }
}
