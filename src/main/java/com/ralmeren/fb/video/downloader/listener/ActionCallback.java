/*
 * Declares a single callback, onAction, which takes no arguments.
 */
package com.ralmeren.fb.video.downloader.listener;

public interface ActionCallback {
    void onAction();
}
