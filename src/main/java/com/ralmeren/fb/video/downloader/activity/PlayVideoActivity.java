/*
 * Plays one video in a VideoView and shows a banner ad. The launching intent gives the video's URL
 * or path, its name, and whether it is already downloaded. onCreate reads those extras, starts
 * playback and loads the ad. The options menu then offers either a download or the share and info
 * actions, depending on isDownloaded. The ad listener records its progress in adState. A
 * connectivity receiver, registered in onResume and unregistered in onPause, reads adState and
 * reloads the banner when the network comes back and no ad has loaded. Downloads go through
 * DownloadScheduler on API 26 and up, and through the system DownloadManager below that.
 */
package com.ralmeren.fb.video.downloader.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ralmeren.fb.video.downloader.R;
import com.ralmeren.fb.video.downloader.utils.AppUtils;
import com.ralmeren.fb.video.downloader.utils.Logger;
import com.ralmeren.fb.video.downloader.utils.ToastHelper;
import com.ralmeren.fb.video.downloader.utils.VideoStorage;
import com.ralmeren.fb.video.downloader.downloadmodule.DownloadScheduler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class PlayVideoActivity extends AppCompatActivity {

    private static final String TAG = "PlayVideoActivity";

    private AdView bannerAd;
    private AdRequest adRequest;

    /**
     * These three fields are set from the intent extras in initVideoPlayer. The same videoUrl
     * serves as the playback URI and the download source, and it is read as a local file path when
     * sharing.
     */
    private String videoUrl;
    private String videoName;
    private boolean isDownloaded;

    private VideoView videoView;

    // -1: not loaded yet, 0: failed or left app, 1: loaded or opened
    private int adState = -1;

    private FirebaseAnalytics analytics;

    /**
     * A new receiver is created on every onResume and stored here so that onPause can unregister
     * that same instance.
     */
    private BroadcastReceiver connectivityReceiver;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set right after super finishes the activity, so it applies to this
        // close.
        setTransitionAnimation(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        setTransitionAnimation(true);
        setupActionBar();
        // findViews must run before initVideoPlayer and loadBannerAd, because both use videoView
        // and bannerAd.
        findViews();
        initVideoPlayer();
        loadBannerAd();
        initAnalytics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.play_video_menu, menu);
        MenuItem downloadItem = menu.findItem(R.id.menu_download);
        MenuItem infoItem = menu.findItem(R.id.menu_info);
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        // A downloaded video has no download item, while one not yet downloaded shows neither info
        // nor share, since those act on a local file.
        if (isDownloaded) {
            downloadItem.setVisible(false);
        }
        if (!isDownloaded) {
            infoItem.setVisible(false);
            shareItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home (up) button goes through onBackPressed, so it plays the same exit
                // animation as the back key.
                onBackPressed();
                break;
            case R.id.menu_download:
                downloadVideo(videoUrl, videoName);
                analytics.logEvent("PlayVideo_ClickDownload", null);
                break;
            case R.id.menu_share:
                shareVideo(videoUrl);
                analytics.logEvent("PlayVideo_ClickShare", null);
                break;
            case R.id.menu_info:
                openVideoInfo(videoUrl);
                analytics.logEvent("PlayVideo_ClickInfo", null);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        // This pairs with the registerReceiver call in onResume, so every registration is undone
        // when the activity pauses.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The banner is reloaded only when the network is up and adState is -1 or 0, that
                // is, not loaded yet, failed, or left the app.
                if (AppUtils.isNetworkAvailable(context)) {
                    if (adState != 1) {
                        loadBannerAd();
                    }
                }
            }
        };
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void shareVideo(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // The share chooser is opened in its own document task and kept out of the history.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        File videoFile = new File(path);
        // Sharing needs an existing regular file at the path. FileProvider then turns it into a
        // content URI under this authority, and the read grant lets the receiving app open it.
        if (videoFile.exists() && videoFile.isFile()) {
            Uri uri = FileProvider.getUriForFile(this, "com.ralmeren.fb.video.downloader.provider", videoFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            ToastHelper.show(this, getString(R.string.msg_file_not_exist), Toast.LENGTH_SHORT);
        }
    }

    private void downloadVideo(String videoUrl, String videoName) {
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        // A null or empty URL ends the method with a toast and no download.
        if (videoUrl == null || TextUtils.isEmpty(videoUrl)) {
            ToastHelper.show(this, getString(R.string.msg_video_can_not_download), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(videoName)) {
            // A missing name is replaced by a 16-character random alphanumeric string.
            videoName = AppUtils.randomString(16);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean started = DownloadScheduler.startDownload(this, videoUrl, videoName);
                // A false result from DownloadScheduler is logged as duplicate work, and no toast
                // is shown.
                if (started) {
                    ToastHelper.show(this, getString(R.string.msg_download_started), Toast.LENGTH_SHORT);
                } else {
                    Logger.log(TAG, "Duplicate work");
                }
            } else {
                String destination = "file://" + VideoStorage.getInstance(getApplicationContext()).getDownloadDir() + "/" + videoName + ".mp4";
                Uri uri = Uri.parse(videoUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationUri(Uri.parse(destination));
                // The system notification stays visible while the download runs and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
                ToastHelper.show(this, getString(R.string.msg_download_started), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            // Any exception from either download path shows the failure toast instead of escaping.
            e.printStackTrace();
            ToastHelper.show(this, getString(R.string.msg_download_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Entering uses the left-in and left-out pair, and leaving uses the right pair, so the two
     * transitions mirror each other.
     */
    private void setTransitionAnimation(boolean isEntering) {
        int animIn;
        int animOut;
        if (isEntering) {
            animIn = R.anim.trans_left_in;
            animOut = R.anim.trans_left_out;
        } else {
            animIn = R.anim.trans_right_in;
            animOut = R.anim.trans_right_out;
        }
        overridePendingTransition(animIn, animOut);
    }

    private void openVideoInfo(String videoUrl) {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.putExtra("it_open_video_info_url", videoUrl);
        startActivity(intent);
    }

    private void findViews() {
        videoView = findViewById(R.id.video_view);
        bannerAd = findViewById(R.id.ads_banner_play_video);
    }

    private void initVideoPlayer() {
        if (getIntent() == null) {
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            return;
        }
        // The extras are read under fixed keys. If the boolean extra is absent, isDownloaded is
        // false.
        videoUrl = getIntent().getExtras().getString("it_open_watch_video_url");
        videoName = getIntent().getExtras().getString("it_open_watch_video_name");
        isDownloaded = getIntent().getExtras().getBoolean("it_is_video_downloaded");
        // If there is no URL, a toast is shown and playback is skipped, but the menu is still
        // built from isDownloaded.
        if (videoUrl == null) {
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            ToastHelper.show(this, getString(R.string.msg_video_not_found), Toast.LENGTH_SHORT);
            return;
        }
        MediaController mediaController = new MediaController(this);
        // The controller is asked to show for 5000 ms and is anchored to the video view before it
        // is attached to it.
        mediaController.show(5000);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        Uri video = Uri.parse(videoUrl);
        videoView.setVideoURI(video);
        videoView.requestFocus();
        videoView.start();
    }

    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Each call builds a new request, starts a load and replaces the listener. The listener keeps
     * adState current for the connectivity receiver.
     */
    private void loadBannerAd() {
        // init ad request
        adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("09EBF7308D3AC28E1A3455741DE7927F")
                .addTestDevice("9B4F90CD8ED5FEA0C77F64663EA052CE")
                .addTestDevice("E43EABE585373063B6542FDFF643A348")
                .build();
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load sets 0, so the next connectivity broadcast with a network up tries
                // again.
                adState = 0;
            }

            @Override
            public void onAdLoaded() {
                adState = 1;
            }

            @Override
            public void onAdOpened() {
                adState = 1;
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // This only logs the click. adState is not changed here.
                analytics.logEvent("PlayVideo_ClickBannerAd", null);
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app through the ad resets the state to 0, so a later connectivity
                // broadcast reloads the banner.
                adState = 0;
            }

            @Override
            public void onAdClosed() {
                // reload a banner ad after it is closed
                bannerAd.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
            }
        });
    }

    private void setupActionBar() {
        setTitle(getString(R.string.title_play_video));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private boolean hasStoragePermission() {
        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

}
