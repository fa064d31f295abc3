/*
 * Wraps one click listener or item-click listener and drops any click that comes within 500 ms of
 * the previous click. Each constructor sets only one delegate, and both methods share the
 * lastClickTime field.
 */
package com.ralmeren.fb.video.downloader.listener;

import android.view.View;
import android.widget.AdapterView;

public class DebouncedClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

    private long lastClickTime = 0;
    private View.OnClickListener clickListener;
    private AdapterView.OnItemClickListener itemClickListener;

    public DebouncedClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DebouncedClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private boolean isIntervalElapsed(long currentClickTime) {
        return (currentClickTime - lastClickTime) > 500L;
    }

    @Override
    public void onClick(View view) {
        long currentClickTime = System.currentTimeMillis();
        if (isIntervalElapsed(currentClickTime)) {
            clickListener.onClick(view);
        }
        // The time is recorded even for a dropped click, so taps at t, t+300 and t+600 ms fire
        // only once. A gap of exactly 500 ms is also dropped.
        lastClickTime = currentClickTime;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentClickTime = System.currentTimeMillis();
        if (isIntervalElapsed(currentClickTime)) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
        lastClickTime = currentClickTime;
    }
}
