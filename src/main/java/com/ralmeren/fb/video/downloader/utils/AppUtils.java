/*
 * Static helpers shared across the app: random alphanumeric names, file size and video duration
 * text, a counter saved in SharedPreferences, and a check for an active network connection.
 */
package com.ralmeren.fb.video.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    /**
     * randomString draws each character uniformly from the 62 letters and digits, using this
     * shared SecureRandom.
     */
    static SecureRandom random = new SecureRandom();

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz";

    public static String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Convert a file size value into a human readable string
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The index is the number of whole 1024 steps. For example, 1536 gives
        // log10(1536)/log10(1024) ≈ 1.06, so index 1, and the result is 1536/1024, shown as "1.5
        // KB". A size of 1023 gives "1,023 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String getVideoDuration(Context context, File videoFile) throws IOException {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // Released on every way out, an unreadable file or a duration that is no number included.
        try {
            metadataRetriever.setDataSource(context, Uri.fromFile(videoFile));
            String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr == null) {
                return null;
            }
            // The duration is in milliseconds. For example, 3725000 ms gives 1 hour, 62 % 60 = 2
            // minutes and 3725 % 60 = 5 seconds, shown as "01:02:05".
            final long timeInMillisec = Long.parseLong(durationStr);
            return String.format(Locale.US, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.
                            toHours(timeInMillisec),
                    TimeUnit.MILLISECONDS.toMinutes(timeInMillisec) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) % TimeUnit.MINUTES.toSeconds(1));
        } finally {
            metadataRetriever.release();
        }
    }

    /**
     * The save and get methods use the same preferences file and key, so the getter returns the
     * last saved value, or 0 before any save. apply writes to disk asynchronously.
     */
    public static void saveWebViewCount(Context context, int value) {
        SharedPreferences pref = context.getSharedPreferences("FBVideoDownloadPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("NumberTimeInWebScreen", value);
        editor.apply();
    }

    public static int getWebViewCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("FBVideoDownloadPref", Context.MODE_PRIVATE);
        return pref.getInt("NumberTimeInWebScreen", 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        // check if net work is available
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports that it is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
