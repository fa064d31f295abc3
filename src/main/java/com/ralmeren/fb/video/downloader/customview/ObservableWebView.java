/*
 * A WebView that passes each scroll change, with the new and old offsets, to one callback that can
 * be replaced. It is built only through the Context and AttributeSet constructor, as when it is
 * inflated from layout XML.
 */
package com.ralmeren.fb.video.downloader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnScrollChangedCallback scrollCallback;

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback callback) {
        scrollCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The callback runs after the WebView has handled the scroll. With no callback set,
        // nothing is forwarded.
        if (scrollCallback != null)
            scrollCallback.onScrolled(l, t, oldl, oldt);
    }

    public interface OnScrollChangedCallback {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
