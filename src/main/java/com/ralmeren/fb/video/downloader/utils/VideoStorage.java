/*
 * Singleton for the app's video folder under the external storage root. The first getInstance call
 * creates the folder when storage is mounted, readable and writable. The same path is used for
 * download destinations, file deletion and listing the saved .mp4 videos.
 */
package com.ralmeren.fb.video.downloader.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoStorage {

    public static VideoStorage instance;

    public VideoStorage(Context context) {
        if (isStorageReady(context)) {
            // ensure directory exists
            ensureDirectory();
        }
    }

    public static VideoStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoStorage.class) {
                if (instance == null) {
                    // The instance is built once per process, so the folder check in the
                    // constructor runs only on this first call.
                    instance = new VideoStorage(context);
                }
            }
        }
        return instance;
    }

    /*
       * Init file dir when VideoStorage is created
       * */
    private void ensureDirectory() {
        File file = new File(getDownloadDir());
        if (!file.exists()) {
            // mkdir creates only this last folder. Its result is not checked.
            file.mkdir();
        }
    }

    /*
     * Check external storage is mounted, readable and writable
     * */
    private boolean isStorageReady(Context context) {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory().canWrite()
                && Environment.getExternalStorageDirectory().canRead());
    }

    /*
     * Get App video donwloaded directory
     * */
    public String getDownloadDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/Video.Downloader.FB";
    }

    /*
        * Delete the given file if it exists
        * */
    public boolean deleteFile(File file) {
        // Missing paths and directories are left alone and return false.
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /*
     * List all video file in directory
     * */
    public List<File> listVideoFiles(Context context) {
        List<File> videoFiles = new ArrayList<>();
        try {
            File directory = new File(VideoStorage.getInstance(context).getDownloadDir());
            if (directory.exists()) {
                try {
                    File[] fList = directory.listFiles();
                    // If the listing is null, the NullPointerException is caught and the method
                    // returns null, as it does when the directory does not exist. An existing but
                    // empty directory returns an empty list.
                    if (fList.length > 0) {
                        for (File file : fList) {
                            // Only regular files directly in the folder are listed, and the ".mp4"
                            // match is case-sensitive.
                            if (file.isFile() && file.getName().endsWith(".mp4")) {
                                videoFiles.add(file);
                            }
                        }
                    }
                    return videoFiles;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
