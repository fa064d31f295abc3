/*
 * Schedules and cancels WorkManager downloads run by DownloadWorker, each tagged with its video id
 * so that cancelling by tag reaches it. startDownload requires a connected network and storage
 * that is not low, cancels any queued or running work for the same id and enqueues the new
 * request. It then observes the request's state on the main thread, closing the fixed notification
 * 1000 and showing a success or failure toast. The static workManager is set only by
 * startDownload, so cancelDownload removes work only after a start in the same process, though it
 * always cancels the notification.
 */
package com.ralmeren.fb.video.downloader.downloadmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralmeren.fb.video.downloader.R;
import com.ralmeren.fb.video.downloader.notification.NotificationHelper;
import com.ralmeren.fb.video.downloader.utils.Logger;
import com.ralmeren.fb.video.downloader.utils.ToastHelper;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class DownloadScheduler {
    private static final String TAG = "DownloadScheduler";

    /**
     * Only the most recently built request is kept; the posted observer watches its own request.
     */
    private static UUID workId;

    private static WorkManager workManager;

    public static void cancelDownload(Context context, String videoId, int notificationId) {

        Logger.log(TAG, "cancelDownload: " + videoId);

        if (workManager != null) {
            workManager.cancelAllWorkByTag(videoId);
        }
        NotificationHelper.cancelNotification(context, notificationId);
    }

    /**
     * Returns true in every case; failures surface only through the observer's toast.
     */
    public static boolean startDownload(final AppCompatActivity context, String videoUrl, String videoId) {

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresStorageNotLow(true).build();

        Data.Builder data = new Data.Builder();
        data.putString("videoUrl", videoUrl);
        data.putString("videoId", videoId);

        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(DownloadWorker.class);
        requestBuilder.setInputData(data.build());
        requestBuilder.setConstraints(constraints);
        // The tag is the video id that cancelDownload and hasActiveWork look up.
        requestBuilder.addTag(videoId);

        workManager = WorkManager.getInstance(context);

        OneTimeWorkRequest workRequest = requestBuilder.build();
        workId = workRequest.getId();

        // The check runs before the new request is enqueued, so only earlier work for this id is
        // found and cancelled; 1000 is the notification id DownloadWorker posts.
        if (DownloadScheduler.hasActiveWork(workManager, videoId)) {

            DownloadScheduler.cancelDownload(context, videoId, 1000);

        }

        workManager.enqueue(workRequest);

        //Adding listener after work was added
        Handler handler = new Handler(Looper.getMainLooper());
        // The observer is registered on the main thread, as LiveData.observe requires, and bound
        // to the activity's lifecycle, so updates stop once the activity is destroyed.
        handler.post(new Runnable() {
            @Override
            public void run() {

                final LiveData<WorkInfo> statusLiveData = workManager.getWorkInfoByIdLiveData(workRequest.getId());
                statusLiveData.observe(context, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workStatus) {

                        if (workStatus != null) {
                            Logger.log(TAG, "State changed: " + workStatus.getState().toString());
                            // Only the two end states react; CANCELLED, as after the Stop action,
                            // shows no toast.
                            if (workStatus.getState() == WorkInfo.State.SUCCEEDED || workStatus.getState() == WorkInfo.State.FAILED) {
                                NotificationHelper.cancelNotification(context, 1000);

                                if (workStatus.getState() == WorkInfo.State.SUCCEEDED) {
                                    ToastHelper.show(context, context.getString(R.string.msg_success), Toast.LENGTH_SHORT);
                                } else {
                                    ToastHelper.show(context, context.getString(R.string.msg_download_fail), Toast.LENGTH_SHORT);
                                }
                            }
                        }

                    }
                });
            }
        });


        return true;
    }

    // True when any work tagged with this video id is running or queued
    private static boolean hasActiveWork(WorkManager workManager, String videoId) {

        ListenableFuture<List<WorkInfo>> statuses;

        statuses = workManager.getWorkInfosByTag(videoId);

        boolean running = false;

        try {
            // get() blocks the calling thread until WorkManager answers. On ExecutionException or
            // InterruptedException the result is whatever was gathered so far, false if nothing
            // was read.
            List<WorkInfo> workStatusList = statuses.get();

            for (WorkInfo workStatus : workStatusList) {
                Logger.log(TAG, workStatus.toString());
                // == binds tighter than |, so each item contributes whether it is RUNNING or
                // ENQUEUED, and one match makes the result true.
                running |= workStatus.getState() ==
                        WorkInfo.State.RUNNING | workStatus.getState() == WorkInfo.State.ENQUEUED;
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return running;
    }
}
