package com.ralmeren.fb.video.downloader.utils;

public class Logger {

    /**
     * Discards every tag and message, so calls have no effect.
     */
    public static void log(String tag, String msg) {
        // No-op: nothing is logged.
    }
}
