/*
 * Keeps the most recent toast in a static field and cancels it before showing the next one, so a
 * new message replaces the old one instead of waiting behind it.
 */
package com.ralmeren.fb.video.downloader.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    static Toast lastToast;

    public static void show(Context context, String msg, int duration) {
        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }
        lastToast = Toast.makeText(context, msg, duration);
        lastToast.show();
    }
}
