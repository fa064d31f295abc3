/*
 * Runs one download as WorkManager work. It reads videoId and videoUrl from the input data, posts
 * notification 1000 with a Stop action, and opens a URLConnection. It copies the body in 1 KB
 * chunks into the download dir as videoId.mp4, pushing percent progress to the shared
 * ProgressNotifier. Any exception yields Result.failure; otherwise the method returns
 * Result.success, which DownloadScheduler's observer turns into a toast.
 */
package com.ralmeren.fb.video.downloader.downloadmodule;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralmeren.fb.video.downloader.notification.NotificationHelper;
import com.ralmeren.fb.video.downloader.utils.Logger;
import com.ralmeren.fb.video.downloader.utils.VideoStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadWorker extends Worker {

    private static final String logTag = DownloadWorker.class.getSimpleName();

    private Context context;

    private ProgressNotifier progressNotifier;

    public DownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        progressNotifier = ProgressNotifier.getInstance();
    }

    @Override
    public void onStopped() {
        Logger.log(logTag, "Download work stopped");
        super.onStopped();
    }

    @Override
    public ListenableWorker.Result doWork() {

        try {
            // The fixed id 1000 is the one DownloadScheduler cancels, so a second download posts
            // over the first one's notification.
            int notificationId = 1000;
            String videoId = getInputData().getString("videoId");
            String url = getInputData().getString("videoUrl");
            String videoPath = VideoStorage.getInstance(getApplicationContext()).getDownloadDir() + "/" + videoId + ".mp4";
            String actionName = "Stop";

            //show notification
            NotificationHelper.showDownloadNotification(notificationId, videoId, actionName, context);

            Logger.log(logTag, "Start download " + videoId + ".... (on worker " + getId() + ")");

            //Start download
            int count;
            File file = new File(videoPath);
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();

            int fileLength = connection.getContentLength();
            long total = 0; //total downloaded bytes;

            // Both streams are closed however the loop ends, a read or write error included.
            try (FileOutputStream output = new FileOutputStream(file);
                 InputStream input = connection.getInputStream()) {

                byte data[] = new byte[1024];
                // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-byte
                // read.
                while ((count = input.read(data)) > 0) {

                    // A stop, as from cancelling by tag, is noticed between chunks; the partial
                    // file is deleted and the loop exits.
                    if (isStopped()) {
                        VideoStorage.getInstance(getApplicationContext()).deleteFile(file);
                        break;
                    }

                    total += count;

                    // publishing the progress, when the server gave the length (-1 when it did not)
                    if (fileLength > 0) {
                        // 100L keeps the product in long: 512000 of 1024000 bytes gives 51200000 /
                        // 1024000 = 50.
                        int progress = (int) (100L * total / fileLength);

                        progressNotifier.setProgress(progress);
                    }

                    output.write(data, 0, count);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            return Result.failure();
        }

        return Result.success();
    }
}
