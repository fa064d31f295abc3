/*
 * Shows the name, path, size and last-modified time of one video file whose path arrives in the
 * launching intent, with a banner ad below. The banner's latest outcome is tracked in adState. A
 * connectivity receiver is registered in onResume and removed in onPause, and it retries the
 * banner when the network is back and no ad is showing.
 */
package com.ralmeren.fb.video.downloader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralmeren.fb.video.downloader.R;
import com.ralmeren.fb.video.downloader.utils.AppUtils;
import com.ralmeren.fb.video.downloader.utils.ToastHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InfoActivity extends AppCompatActivity {

    private TextView nameView;
    private TextView dateView;
    private TextView pathView;
    private TextView sizeView;

    private AdView adView;
    private AdRequest adRequest;

    /**
     * Banner state is -1 before any result, 1 after a load or open, and 0 after a failure or after
     * the user leaves the app through the ad. The receiver retries for any value other than 1.
     */
    private int adState = -1;
    /**
     * Holds a local file path from the intent, which showVideoInfo opens as a File.
     */
    private String videoUrl;

    private BroadcastReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        slideTransition(true);
        setupActionBar();
        bindViews();
        showVideoInfo();
        loadBannerAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideTransition(false);
    }

    private void slideTransition(boolean isFirstScreen) {
        int openAnimation;
        int closeAnimation;
        if (isFirstScreen) {
            openAnimation = R.anim.trans_left_in;
            closeAnimation = R.anim.trans_left_out;
        } else {
            openAnimation = R.anim.trans_right_in;
            closeAnimation = R.anim.trans_right_out;
        }
        overridePendingTransition(openAnimation, closeAnimation);
    }

    private void bindViews() {
        nameView = findViewById(R.id.tv_name);
        dateView = findViewById(R.id.tv_date);
        pathView = findViewById(R.id.tv_path);
        sizeView = findViewById(R.id.tv_size);
        adView = findViewById(R.id.ads_banner_info);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar up arrow runs the same path as back, including the closing slide.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void setupActionBar() {
        setTitle(getString(R.string.title_video_info));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Every failure path gives the same not-found toast and leaves the text views unchanged. That
     * covers a missing intent, a null or empty path, a path that is not an existing regular file,
     * and any exception.
     */
    private void showVideoInfo() {
        if (getIntent() != null) {
            videoUrl = getIntent().getExtras().getString("it_open_video_info_url");
        } else {
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            return;
        }

        if (videoUrl == null || TextUtils.isEmpty(videoUrl)) {
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            return;
        }

        try {
            File videoFile = new File(videoUrl);
            // A directory fails isFile, so only a regular file reaches the display code.
            if (videoFile.exists() && videoFile.isFile()) {
                String name = videoFile.getName();
                String path = videoFile.getPath();
                Date date = new Date(videoFile.lastModified());
                // The US locale keeps the pattern's digits and separators fixed whatever the
                // device language is.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String lastModified = format.format(date);
                String size = AppUtils.formatFileSize(videoFile.length());

                nameView.setText(name);
                dateView.setText(lastModified);
                sizeView.setText(size);
                pathView.setText(path);
            } else {
                ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs from onCreate and again from the connectivity receiver. Each call builds a new request
     * and installs a new listener.
     */
    private void loadBannerAd() {
        adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("09EBF7308D3AC28E1A3455741DE7927F")
                .addTestDevice("9B4F90CD8ED5FEA0C77F64663EA052CE")
                .addTestDevice("E43EABE585373063B6542FDFF643A348")
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adState = 1;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adState = 0;
            }

            @Override
            public void onAdOpened() {
                adState = 1;
            }

            @Override
            public void onAdLeftApplication() {
                adState = 0;
            }

            // After an opened ad is closed, a new banner is requested with a single test device.
            @Override
            public void onAdClosed() {
                AdRequest request = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();
                adView.loadAd(request);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // This pairs with the registration in onResume. A new receiver is created on every resume,
        // so each pause must remove the current one.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // The receiver lives only while the screen is in the foreground and reacts to
        // connectivity-change broadcasts.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Retry the banner once the connection is back and no ad is showing
                if (AppUtils.isNetworkAvailable(context) && adState != 1) {
                    loadBannerAd();
                }
            }
        };
        registerReceiver(connectivityReceiver, intentFilter);
    }
}
