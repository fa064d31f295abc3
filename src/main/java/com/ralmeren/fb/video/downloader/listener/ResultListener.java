/*
 * Declares callbacks for a string result with a code, and for a separate status.
 */
package com.ralmeren.fb.video.downloader.listener;

public interface ResultListener {
    void onResult(String result, int code);
    void onStatus(int status);
}
