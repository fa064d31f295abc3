/*
 * Handles the Stop button on the download notification. It reads the notification id and video-id
 * tag that NotificationHelper put in the intent and passes them to
 * DownloadScheduler.cancelDownload, which cancels the tagged work and removes the notification; a
 * missing id defaults to 0.
 */
package com.ralmeren.fb.video.downloader.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralmeren.fb.video.downloader.downloadmodule.DownloadScheduler;
import com.ralmeren.fb.video.downloader.utils.Logger;

public class ActionStopReceiver extends BroadcastReceiver {

    private static final String TAG = ActionStopReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        int idNotification = intent.getIntExtra("INTENT_STOP_NOTIFICATION_ID", 0);
        String tag = intent.getStringExtra("INTENT_STOP_NOTIFICATION_TAG");

        DownloadScheduler.cancelDownload(context, tag, idNotification);

        Logger.log(TAG, "Pressed on Stop notification " + idNotification + "\t" + tag);
    }
}
