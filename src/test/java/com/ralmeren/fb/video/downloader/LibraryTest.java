/*
 * Checks the utility calls the screens depend on: size and duration formatting, random names,
 * network status, the video folder of VideoStorage, and the debounce in DebouncedClickListener.
 * Each test calls these directly with edge inputs and expected strings, with no activity involved.
 */
package com.ralmeren.fb.video.downloader;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.ralmeren.fb.video.downloader.listener.DebouncedClickListener;
import com.ralmeren.fb.video.downloader.utils.AppUtils;
import com.ralmeren.fb.video.downloader.utils.VideoStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library calls that the screens and the download rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void formatFileSize() {
        assertEquals("0", AppUtils.formatFileSize(0));
        // Zero and negative sizes both give a bare "0" with no unit.
        assertEquals("0", AppUtils.formatFileSize(-1));
        assertEquals("500 B", AppUtils.formatFileSize(500));
        // 1536 is 1.5 × 1024; an exact 1048576 (1024²) shows as "1 MB" with no decimal.
        assertEquals("1.5 KB", AppUtils.formatFileSize(1536));
        assertEquals("1 MB", AppUtils.formatFileSize(1048576));
        // 2L << 30 is 2 × 2³⁰; the long shift avoids the int result, which would overflow to a
        // negative value.
        assertEquals("2 GB", AppUtils.formatFileSize(2L << 30));
    }

    @Test
    public void randomString() {
        // A length of 0 gives an empty string; 200 checks that only letters and digits are used.
        assertEquals("", AppUtils.randomString(0));
        assertTrue(AppUtils.randomString(200).matches("[0-9A-Za-z]{200}"));
    }

    @Test
    public void videoDuration() throws Exception {
        File video = new File(app.getFilesDir(), "v.mp4");
        DataSource source = DataSource.toDataSource(app, Uri.fromFile(video));
        // Without metadata for the file, the duration is null.
        assertNull(AppUtils.getVideoDuration(app, video));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "90125000");
        // 90125000 ms is 90125 s, which is 25 h 2 min 5 s, so hours do not wrap at 24.
        assertEquals("25:02:05", AppUtils.getVideoDuration(app, video));
    }

    @Test
    public void networkAvailability() {
        assertTrue(AppUtils.isNetworkAvailable(app));
        // Removing the active network info makes the check report no network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(AppUtils.isNetworkAvailable(app));
    }

    @Test
    public void storageListsOnlyMp4FilesAndDeletesFilesAlone() throws Exception {
        LaunchApp.mountStorage();
        VideoStorage storage = VideoStorage.getInstance(app);
        File dir = new File(storage.getDownloadDir());
        assertTrue(new File(dir, "a.mp4").createNewFile());
        assertTrue(new File(dir, "b.txt").createNewFile());
        // A directory with an .mp4 name and a .txt file are both left out of the list; only the
        // regular .mp4 file is counted.
        assertTrue(new File(dir, "c.mp4").mkdir());
        List<File> videos = storage.listVideoFiles(app);
        assertEquals(1, videos.size());
        assertEquals("a.mp4", videos.get(0).getName());

        // deleteFile refuses a directory, and returns false for a file that was already deleted.
        assertFalse(storage.deleteFile(new File(dir, "c.mp4")));
        assertTrue(storage.deleteFile(videos.get(0)));
        assertFalse(storage.deleteFile(videos.get(0)));
    }

    @Test
    public void debouncedClickListenerDropsAClickWithin500Ms() throws Exception {
        List<View> clicks = new ArrayList<>();
        List<Integer> items = new ArrayList<>();
        DebouncedClickListener listener = new DebouncedClickListener(clicks::add);
        DebouncedClickListener itemListener = new DebouncedClickListener((parent, item, position, id) -> items.add(position));
        View view = new View(app);
        listener.onClick(view);
        listener.onClick(view);
        // Each listener keeps its own window: the item listener accepts position 0 right after the
        // click listener accepted a click.
        itemListener.onItemClick(null, view, 0, 0);
        itemListener.onItemClick(null, view, 1, 1);
        assertEquals(1, clicks.size());
        assertEquals(List.of(0), items);
        // Past the 500 ms window both listeners accept again, which gives position 2 and a second
        // click.
        Thread.sleep(510);
        listener.onClick(view);
        itemListener.onItemClick(null, view, 2, 2);
        assertEquals(2, clicks.size());
        assertEquals(List.of(0, 2), items);
    }
}
