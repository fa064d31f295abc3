/*
 * Hosts a mobile web site inside a WebView and lets the user watch or download the site's inline
 * videos. After every resource load, the WebView client injects script that rewrites each
 * inline-video element's click handler to call processVideo through the FBDownloader bridge.
 * processVideo then opens an options dialog whose buttons lead to playVideo or downloadVideo. The
 * dialog field is shared by this dialog and the help dialog, and the lifecycle callbacks dismiss
 * whichever one is current. Each close of the screen advances a persisted counter that schedules
 * an interstitial ad.
 */
package com.ralmeren.fb.video.downloader.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralmeren.fb.video.downloader.R;
import com.ralmeren.fb.video.downloader.listener.DebouncedClickListener;
import com.ralmeren.fb.video.downloader.customview.ObservableWebView;
import com.ralmeren.fb.video.downloader.utils.AppUtils;
import com.ralmeren.fb.video.downloader.utils.Logger;
import com.ralmeren.fb.video.downloader.utils.ToastHelper;
import com.ralmeren.fb.video.downloader.utils.VideoStorage;
import com.ralmeren.fb.video.downloader.downloadmodule.DownloadScheduler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;

/**
 * The activity serves as the click target for the toolbar buttons, through one debounced wrapper.
 * The same instance is also handed to page script as the FBDownloader object.
 */
public class FbWebActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "FbWebActivity";

    private ObservableWebView webView;

    /**
     * Holds whichever dialog was created last, either the video options or the help guide. onPause
     * and onDestroy dismiss it so it does not outlive the activity window.
     */
    private Dialog dialog;

    /**
     * Optional start address read from the launching intent. readVideoUrl must run before
     * setupWebView, which loads this address or falls back to the mobile home page when it is
     * empty.
     */
    private String videoUrl;

    private ImageButton reloadButton;
    private ImageButton homeButton;
    private ImageButton closeButton;
    private ImageButton scrollUpButton;
    private ImageButton helpButton;

    private FirebaseAnalytics analytics;
    private InterstitialAd interstitialAd;

    private DebouncedClickListener clickListener;

    /**
     * Delay in milliseconds between the counter reaching its limit in updateAdCounter and the
     * interstitial being shown.
     */
    private final int delayMillis = 1500;

    /**
     * Keeps all navigation inside this WebView and reinjects the video-preparing script as the
     * page keeps fetching resources, so videos that appear later, for example after scrolling, are
     * wired up too.
     */
    private class FbWebViewClient extends WebViewClient {
        /**
         * This runs for every resource the page fetches, so the script runs many times per page.
         * It stays idempotent because each handled element has its data-sigil removed and no
         * longer matches the div[data-sigil] selector.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            // Make each inline video hand its source and id to processVideo when clicked
            webView.loadUrl("javascript:(function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\")')}}})()");
            webView.loadUrl("javascript:( window.onload=prepareVideo();)()");
        }

        /**
         * Loading the URL into the same view and returning true keeps link navigation inside this
         * WebView instead of handing it to an outside browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Same handling for API 21 and later, where the platform delivers the request form of this
         * callback.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }

    /**
     * Entry point for page script. url is the video source and videoId is the value later used as
     * the playback title or the download file name. Script calls arrive off the main thread, so
     * all view work is posted to the UI thread.
     */
    @JavascriptInterface
    public void processVideo(final String url, final String videoId) {
        // Called on the bridge's own thread: the dialog is built on the UI thread, and only for a
        // page of the site itself over https, so that no other page's script can start a download.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null current URL into the text "null". That text has no
                // https scheme, so it fails the check below instead of throwing.
                Uri page = Uri.parse(String.valueOf(webView.getUrl()));
                // Prefixing a dot makes both the bare host and any subdomain match. For example,
                // m.facebook.com becomes .m.facebook.com and passes, while notfacebook.com becomes
                // .notfacebook.com and fails.
                if (!"https".equals(page.getScheme()) || !("." + page.getHost()).endsWith(".facebook.com")) {
                    return;
                }
                // Kept in the shared field so the pause and destroy callbacks can dismiss it. The
                // button handlers below also read the field.
                dialog = new Dialog(FbWebActivity.this, R.style.EmotionDialog);
                dialog.setContentView(R.layout.dialog_option_video);
                Button watchButton = dialog.findViewById(R.id.dialog_option_video_layout_btn_watch);
                Button downloadButton = dialog.findViewById(R.id.dialog_option_video_layout_btn_download);
                Button cancelButton = dialog.findViewById(R.id.dialog_option_video_layout_btn_cancel);

                // Each option dismisses the dialog before acting. The debounced wrapper keeps
                // quick double taps from starting playback or a download twice.
                watchButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        playVideo(url, videoId);
                        analytics.logEvent("FbWeb_ClickWatchOnDialog", null);
                    }
                }));

                downloadButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        downloadVideo(url, videoId);
                        analytics.logEvent("FbWeb_ClickDownloadOnDialog", null);
                    }
                }));

                cancelButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        analytics.logEvent("FbWeb_ClickCancelOnDialog", null);
                    }
                }));

                dialog.show();
            }
        });
    }

    /**
     * Opens the player on the remote stream rather than a saved file, which is why the downloaded
     * flag is false.
     */
    private void playVideo(String url, String videoName) {
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("it_open_watch_video_url", url);
        intent.putExtra("it_open_watch_video_name", videoName);
        intent.putExtra("it_is_video_downloaded", false);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views are bound before setupWebView touches webView and
        // scrollUpButton, and readVideoUrl runs before setupWebView so the start address is known
        // when the first page loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fb_web);
        slideTransition(true);
        bindViews();
        readVideoUrl();
        setupWebView();
        initAnalytics();
        initInterstitialAd();
    }

    @Override
    protected void onPause() {
        // Dismissing here stops a dialog from staying attached to a window that is going to the
        // background.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Destroying the WebView releases its page and the bridge that refers back to this
        // activity.
        if (webView != null) {
            webView.destroy();
        }
        // Every destruction of this screen counts toward the ad cycle.
        updateAdCounter();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Only when there is none does the activity close,
        // with the reverse slide.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            slideTransition(false);
        }
    }

    /**
     * true selects the left-slide pair used when the screen opens, and false selects the
     * right-slide pair used when it closes.
     */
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

    /**
     * Both paths are resolved canonically so a name containing .. or a slash cannot place the file
     * outside the download directory. For example, a name of ../x resolves to a parent one level
     * above downloadDir, so the result is false. getCanonicalFile may throw IOException, which
     * downloadVideo reports as a failure.
     */
    private boolean isInDownloadDir(String videoName) throws IOException {
        File downloadDir = new File(String.valueOf(VideoStorage.getInstance(getApplicationContext()).getDownloadDir())).getCanonicalFile();
        File videoFile = new File(downloadDir, videoName + ".mp4").getCanonicalFile();
        return downloadDir.equals(videoFile.getParentFile());
    }

    /**
     * The name is checked first. On API 26 and later the work goes to DownloadScheduler, and a
     * false result is logged as duplicate work. Older versions enqueue a DownloadManager request
     * that writes to dir/name.mp4 and notifies on completion. Any exception, including a failed
     * name check, ends in a failure toast and an analytics event carrying the exception text.
     */
    private void downloadVideo(String videoUrl, String videoName) {
        try {
            if (!isInDownloadDir(videoName)) {
                throw new IllegalArgumentException("Invalid video name: " + videoName);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (DownloadScheduler.startDownload(this, videoUrl, videoName)) {
                    ToastHelper.show(this, getString(R.string.msg_download_started), Toast.LENGTH_SHORT);
                } else {
                    Logger.log(TAG, "Duplicate work");
                    Bundle bundleLog = new Bundle();
                    bundleLog.putString("Exception", "Duplicate work");
                    analytics.logEvent("FbWeb_DownloadFail", bundleLog);
                }
            } else {
                String downloadDirPath = "file://" + VideoStorage.getInstance(getApplicationContext()).getDownloadDir();
                String videoFilePath = downloadDirPath + "/" + videoName + ".mp4";
                Uri downloadVideoUri = Uri.parse(videoFilePath);
                Uri downloadUrl = Uri.parse(videoUrl);
                DownloadManager.Request request = new DownloadManager.Request(downloadUrl);
                request.setDestinationUri(downloadVideoUri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
                ToastHelper.show(this, getString(R.string.msg_download_started), Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.show(this, getString(R.string.msg_download_fail), Toast.LENGTH_SHORT);
            Bundle bundleLog = new Bundle();
            bundleLog.putString("Exception", ex.toString());
            analytics.logEvent("FbWeb_DownloadFail", bundleLog);
        }
    }

    // Shows the interstitial ad on every fourth close of this screen
    private void updateAdCounter() {
        // The counter is persisted across launches. Starting from 0, three closes raise it to 3,
        // and the fourth close schedules the ad and stores 0 again.
        int count = AppUtils.getWebViewCount(this);
        if (count == 3) {
            // The handler is bound to the looper of the thread running onDestroy. The ad appears
            // only if showInterstitialAd finds one already loaded.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                    analytics.logEvent("FbWeb_ShowAdsFull_In3Th", null);
                }
            }, delayMillis);
            count = 0;
        } else {
            count++;
        }
        AppUtils.saveWebViewCount(this, count);
    }

    private void bindViews() {
        webView = findViewById(R.id.main_fb_web_web_view);
        closeButton = findViewById(R.id.main_fb_web_ib_close);
        homeButton = findViewById(R.id.main_fb_web_ib_home);
        reloadButton = findViewById(R.id.main_fb_web_ib_reload);
        scrollUpButton = findViewById(R.id.btn_scroll_up);
        helpButton = findViewById(R.id.main_fb_web_ib_help);

        // One debounced wrapper is shared by all five toolbar buttons and forwards to onClick,
        // which dispatches on the view id.
        clickListener = new DebouncedClickListener(this);

        reloadButton.setOnClickListener(clickListener);
        homeButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        scrollUpButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
    }

    private void setupWebView() {
        // Plugin state applies only below API 18, so it is set only there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages receive a desktop browser user agent instead of the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Safari/537.36");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.requestFocus(View.FOCUS_DOWN);
        // Exposes this activity's @JavascriptInterface methods to page script as FBDownloader.
        // Here that is only processVideo, which the injected script calls by that name.
        webView.addJavascriptInterface(this, "FBDownloader");

        webView.setWebViewClient(new FbWebViewClient());
        // Media on the page waits for a user tap instead of starting by itself.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        // Before Lollipop, CookieSyncManager needs createInstance before getInstance can be used
        // below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();

        if (TextUtils.isEmpty(videoUrl)) {
            webView.loadUrl("http://m.facebook.com");
        } else {
            webView.loadUrl(videoUrl);
        }

        // The scroll-up button hides while the page scrolls down and shows while it scrolls up.
        // Equal vertical offsets leave it as it is.
        webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScrolled(int left, int top, int oldLeft, int oldTop) {
                if (top > oldTop) {
                    scrollUpButton.setVisibility(View.GONE);
                } else if (top < oldTop) {
                    scrollUpButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * videoUrl stays null when there are no extras or the key is absent, and setupWebView treats
     * null as empty.
     */
    private void readVideoUrl() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("it_open_url_video")) {
                videoUrl = bundle.getString("it_open_url_video");
            }
        }
    }

    /**
     * Ends with the right-slide transition; onDestroy then advances the ad counter.
     */
    private void closeWebView() {
        slideTransition(false);
        finish();
        analytics.logEvent("FbWeb_ClickCloseWeb", null);
    }

    private void goHome() {
        webView.loadUrl("http://m.facebook.com");
        analytics.logEvent("FbWeb_ClickHome", null);
    }

    private void reloadPage() {
        String currentUrl = webView.getUrl();
        webView.loadUrl(currentUrl);
        analytics.logEvent("FbWeb_ClickReload", null);
    }

    /**
     * At the top the button has no purpose, so it is hidden along with the jump.
     */
    private void scrollToTop() {
        webView.scrollTo(0, 0);
        scrollUpButton.setVisibility(View.GONE);
        analytics.logEvent("FbWeb_ClickScrollUp", null);
    }

    /**
     * Overwrites the shared dialog field, so from now on the lifecycle callbacks dismiss this
     * guide.
     */
    private void showHelpDialog() {
        dialog = new Dialog(this, R.style.EmotionDialog);
        dialog.setContentView(R.layout.dialog_guide);
        Button button = dialog.findViewById(R.id.dialog_guide_btn_ok);
        Window window = dialog.getWindow();

        button.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }));

        dialog.show();

        // Sizing is applied after show: the width fills the screen, the height wraps the content,
        // and the window is centered.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        analytics.logEvent("FbWeb_ClickHelp", null);
    }

    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * The first ad is requested here. The listener requests a new one after every close or failed
     * load, so an ad is usually ready when updateAdCounter asks for one.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.ads_full_id));
        loadAdRequest();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                analytics.logEvent("FbWeb_ClickFullAd", null);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdRequest();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadAdRequest();
            }
        });
    }

    /**
     * The listed test devices receive test ads instead of live ones.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("09EBF7308D3AC28E1A3455741DE7927F")
                .addTestDevice("9B4F90CD8ED5FEA0C77F64663EA052CE")
                .addTestDevice("E43EABE585373063B6542FDFF643A348")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Nothing is shown if no ad has finished loading yet.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Dispatches toolbar taps by view id; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_fb_web_ib_close:
                closeWebView();
                break;
            case R.id.main_fb_web_ib_home:
                goHome();
                break;
            case R.id.main_fb_web_ib_reload:
                reloadPage();
                break;
            case R.id.btn_scroll_up:
                scrollToTop();
                break;
            case R.id.main_fb_web_ib_help:
                showHelpDialog();
                break;
        }
    }
}
