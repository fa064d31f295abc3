/*
 * Posts and removes the download notification. showDownloadNotification makes sure the
 * high-importance channel exists on Android O and later. It then builds a notification titled with
 * the app name, whose Stop action broadcasts to ActionStopReceiver with the notification id and
 * videoName as extras. That name is shown as the file name and also serves as the work tag used
 * for cancelling.
 */
package com.ralmeren.fb.video.downloader.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralmeren.fb.video.downloader.R;

public class NotificationHelper {

    private static String channelDescription = "Shows notifications whenever work starts";
    private static final CharSequence channelName = "Verbose WorkManager Notifications";

    public static void showDownloadNotification(int idNotification, String videoName, String actionName, Context context) {
        String channelId = "NOTIFICATION_CHANNEL_ID";
        // Channels exist only from API 26, and creating a channel whose id already exists does not
        // add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        Intent intent = new Intent(context, ActionStopReceiver.class);
        intent.putExtra("INTENT_STOP_NOTIFICATION_ID", idNotification);
        intent.putExtra("INTENT_STOP_NOTIFICATION_TAG", videoName);


        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // overwrite its extras, so the Stop action carries the latest id and tag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.logo_design_ver5)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(videoName + ".mp4")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[0])
                .setAutoCancel(true)
                .addAction(R.drawable.ic_close_black_24dp, actionName, pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Posting with an id that is already shown replaces that notification rather than adding
        // another.
        notificationManager.notify(idNotification, builder.build());

    }

    public static void cancelNotification(Context context, int idNotification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(idNotification);
    }
}
