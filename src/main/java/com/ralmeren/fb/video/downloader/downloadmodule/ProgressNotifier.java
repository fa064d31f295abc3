/*
 * Keeps one process-wide instance, built on the first getInstance call under the class lock, that
 * holds the last value passed to setProgress.
 */
package com.ralmeren.fb.video.downloader.downloadmodule;

/**
 * One shared holder of the running download's latest percent progress.
 */
public class ProgressNotifier {

    private static ProgressNotifier instance;

    /**
     * Volatile, so a value set on a worker thread is seen by other threads without taking a lock.
     */
    private volatile int progress;

    public static synchronized ProgressNotifier getInstance() {
        if (instance == null) {
            instance = new ProgressNotifier();
        }
        return instance;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
