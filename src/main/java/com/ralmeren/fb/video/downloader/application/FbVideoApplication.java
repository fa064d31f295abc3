package com.ralmeren.fb.video.downloader.application;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Installs MultiDex and keeps a static reference to itself once created.
 */
public class FbVideoApplication extends Application {

    private static FbVideoApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
