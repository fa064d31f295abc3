package com.ralmeren.fb.video.downloader.application;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;

/**
 * Installs MultiDex and keeps a static reference to itself once created. WorkManager starts on
 * demand from its configuration, as no initializer provider is merged into the manifest.
 */
public class FbVideoApplication extends Application implements Configuration.Provider {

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

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
