package com.tapfortap.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * Displays a HTML ad
 */
@SuppressLint("ViewConstructor")
class BannerAd extends WebView {
    static final String TAG = BannerAd.class.getName();

    /**
     * Held weakly so this view does not keep the listener alive; every use checks get() for null
     * before calling it.
     */
    WeakReference responseListener;

    private Ad ad;
    private int scaledWidth = 0;

    TapForTapBannerWebViewClient tapForTapBannerWebViewClient;
    Banner banner;
    /**
     * Self-reference for the anonymous Runnables and the inner client, where a bare "this" would
     * mean the inner object.
     */
    BannerAd bannerAd;


    /**
     * The context must be an Activity, because the posted setup casts it to one.
     */
    BannerAd(final Context context, Banner.BannerListener listener, final Banner banner) {
        super(context);
        this.banner = banner;
        bannerAd = this;

        // set some webview parameters to cope with the ad size
        WebSettings settings = getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // tapForTapBannerWebViewClient is assigned only inside this task; until it runs, getState
        // reports "loading" and setAd's posted loads depend on it being set.
        Utils.postToMainLooper(new Runnable() {
            @SuppressLint({"NewApi", "JavascriptInterface"})
            public void run() {
                // enable javascript for the ad content
                getSettings().setJavaScriptEnabled(true);
                getSettings().setUseWideViewPort(false);
                getSettings().setLoadsImagesAutomatically(true);
                getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

                // the client also attaches a web chrome client so we can get the console logs
                tapForTapBannerWebViewClient = new TapForTapBannerWebViewClient((Activity) context, bannerAd);

                // if the device is running api 19 or above, and the app is debugable, then enable
                // web chrome remote debugging for the web view.

                if (
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                        (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ) {
                    // This switch is static and affects every WebView in the process, not just
                    // this one.
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                // set the webview background to transparent so when the ad takes time to load
                // the user won't see a white blank area.
                setBackgroundColor(getResources().getColor(android.R.color.transparent));

                // add the WebViewClient to the WebView.
                setWebViewClient(tapForTapBannerWebViewClient);
            }
        });

        // set the webview background to transparent so when the ad takes time to load
        // the user won't see a white blank area.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        //noinspection unchecked
        responseListener = new WeakReference(listener);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        TapForTapLog.d(TAG, "WebView height: " + getHeight() + ", width: " + getWidth() + ", original " +
                "height: " + oh + " and original width:" + ow);
    }

    /**
     * Returns the current state of the wrapped MRAIDController in MRAID format.
     *
     * @return the state of the MRAIDController.
     */
    public String getState() {
        // A null client means the posted setup has not run yet.
        if (tapForTapBannerWebViewClient == null)
            return "loading";

        // A two-stage expand reports "expanded" whatever the controller's own state is.
        if (tapForTapBannerWebViewClient.mraidController.twoStageExpanded)
            return "expanded";

        return tapForTapBannerWebViewClient.mraidController.getState();
    }

    int getScaledWidth() {
        return scaledWidth;
    }

    /**
     * Zero is ignored so an earlier width is kept. Pixels become dp by dividing by density,
     * truncated: 720 px at density 2.0 gives 360.
     */
    void setMeasuredWidth(int measuredSize) {
        if (measuredSize == 0)
            return;

        // If the supplied size is in actual pixels, then we need to scale this down to device independent
        // pixels so we can size the webview appropriately.
        scaledWidth = (int) (measuredSize / getResources().getDisplayMetrics().density);
    }

    /**
     * Set ad
     */
    void setAd(Ad ad) {
        // Load order is HTML first, then file URL, then image URL. The ad getters answer null for
        // what the JSON lacks; any other failure clears the ad so later taps are ignored.
        try {
            this.ad = ad;

            if (ad != null) {

                if (ad.getHTML() != null) {
                    TapForTapLog.d("BannerAd", "Got an HTML ad!");
                    Utils.postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            // pageUrl is set before loading so onPageFinished can recognise this
                            // page by comparing against it.
                            tapForTapBannerWebViewClient.pageUrl = "fake://not/needed";
                            loadDataWithBaseURL("fake://not/needed", ad.getHTML(), "text/html", "utf-8", "");
                        }
                    });
                } else if (ad.getFirstFileUrl() != null) {
                    TapForTapLog.d("BannerAd", "Got a file_url ad!");
                    Utils.postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            tapForTapBannerWebViewClient.pageUrl = ad.getFirstFileUrl();
                            loadUrl(ad.getFirstFileUrl());
                        }
                    });
                } else { // an image_url ad
                    TapForTapLog.d("BannerAd", "Got a image_url ad!");

                    final String uri = ad.getFirstImageFileUrl();
                    // max-width uses the scaled width at this moment, so it is 0px unless
                    // setMeasuredWidth was called with a nonzero size first.
                    final String dataString = "<head><style type='text/css'>"
                            + "body{margin:auto;text-align:center}"
                            + " img{max-width:" + getScaledWidth() + "px}"
                            + "</style></head><body>"
                            + "<img src=\"" + uri + "\">"
                            + "</body>";

                    Utils.postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            tapForTapBannerWebViewClient.pageUrl = "fake://not/needed";
                            loadDataWithBaseURL("fake://not/needed", dataString, "text/html", "utf-8", "");
                        }
                    });
                }
            }

        } catch (RuntimeException e) {
            this.ad = null;
            Banner.BannerListener listener = (Banner.BannerListener)responseListener.get();
            if (listener != null) {
                // The parent is cast to Banner, so this view must sit directly inside a Banner.
                listener.bannerOnFail((Banner)getParent(),"Failed to get URL from json.", e);
            }
        }
    }

    /**
     * Register a tap at specified x, y location
     */
    void onTap(float x, float y) {
        // Taps before an ad is set, or after a JSON failure, do nothing.
        if (ad == null) return;

        try {
            // The tap is recorded and the listener notified before the click-through. An
            // ACTION_VIEW intent is the fallback when URIUtils.loadUrl returns false.
            TapRequest.start(ad.getFirstImpressionId(), x, y);
            postOnTap();
            if (!URIUtils.loadUrl(getContext(), ad.getFirstUrl())){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getFirstUrl()));
                getContext().startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Banner.BannerListener listener = (Banner.BannerListener)responseListener.get();
            if (listener != null) {
                listener.bannerOnFail((Banner)getParent(),"Failed to parse json.", e);
            }
        }
    }

    /**
     * Posted to this view's queue so the listener runs on the UI thread after onTap returns.
     */
    void postOnTap() {
        post(new Runnable() {
            @Override
            public void run() {
                Banner.BannerListener listener = (Banner.BannerListener)responseListener.get();
                if (listener != null) {
                   listener.bannerOnTap((Banner)getParent());
                }
            }
        });
    }

    void setResponseListener(Banner.BannerListener listener) {
        responseListener = new WeakReference(listener);
    }

    /**
     * Class to deal with the functionality of the TapForTap WebView - this deals with attaching a WebViewClient
     * and a WebChromeClient to the supplied WebView
     */
    class TapForTapBannerWebViewClient extends WebViewClient {

        String pageUrl;
        MRAIDController mraidController;

        /**
         * Registers the "signaller" JavaScript bridge and a chrome client on the given view.
         * mraid.js reaches back through signaller.scriptLoaded().
         */
        public TapForTapBannerWebViewClient(final Activity hostActivity, WebView webView) {

            // attach the bridging instance called 'signaller' to the webView. The call back that's invoked will be
            // JavascriptSignalListener.scriptLoaded(). This is how we connect MRAID functionality to the webView.
            this.mraidController = new MRAIDController(hostActivity, "inline");
            webView.addJavascriptInterface(new JavascriptSignalListener(), "signaller");

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    TapForTapLog.e(BannerAd.TAG + " ", String.format("%s @ %d: %s", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));
                    // Returning true marks the console message as handled after logging.
                    return true;
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    TapForTapLog.e(BannerAd.TAG, "JS alert from " + url + ": " + message);
                    // Alerts are only logged; nothing is shown to the user.
                    return true;
                }
            });

            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Any URL ending in mraid.js is served from the bundled raw resource, whatever its
            // host.
            if (url.endsWith("mraid.js")) {
                // Javascript resource is loaded from the app's raw resources
                InputStream mraidjs = BannerAd.this.getResources().openRawResource(R.raw.mraid);
                return new WebResourceResponse("text/javascript", "UTF-8", mraidjs);
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TapForTapLog.d("BannerAd", "shouldOverrideUrlLoading - url: " + url);

            // handles the task of providing a URL to open in two-part expand.
            if (url.startsWith("tapfortap://mraid/expand/WithURL/")) {
                pageUrl = url.replace("tapfortap://mraid/expand/WithURL/", "");
            }

            // By convention, every time a MRAID command is issued by JavaScript
            // the app redirects the webview to a page with tapfortap://.
            // Here we intercept these MRAID commands and act accordingly.
            if (url.startsWith("tapfortap://")) {
                // The controller's return value decides whether the WebView itself still loads the
                // URL.
                return mraidController.handleCommands(url, view, banner);
            }
            // Other URLs are left for the WebView to load normally.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // If url == pageUrl, the requested page has finished loading,
            // so clear the view's cache.
            if (url.equals(pageUrl)) {
                // The cache is cleared only for the tracked page. showNext and postOnReceive below
                // run on every finished page, matching or not.
                view.clearCache(true);
                TapForTapLog.d("BannerAd", "onPageFinished, url:" + url);
            }
            // Changes the ViewAnimator and shows the WebView
            // only upon onPageFinished, so we know the View
            // displayed is a complete creative.
            banner.showNext();

            // fire the onReceive callback
            banner.postOnReceive();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // for some reason the page has failed to load. This could have been caused by issues
            // such as connectivity failure etc.
            TapForTapLog.e(BannerAd.TAG, description + ":" + failingUrl);
            // Failure is reported with no throwable, only description and URL.
            banner.postOnFailureToReceive(description + ":" + failingUrl, null);
        }


        public void closeEvent() {
            mraidController.close();
        }

        public class JavascriptSignalListener {

            /**
             * The annotation is what exposes this method to JavaScript on API 17 and later. The
             * bridge calls it off the UI thread, so MRAID setup is posted to the main looper.
             */
            @JavascriptInterface
            public void scriptLoaded() {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        TapForTapLog.d(BannerAd.TAG, "MRAID got loaded.");
                        BannerAd.this.tapForTapBannerWebViewClient.mraidController.setupMRAID(BannerAd.this.bannerAd, BannerAd.this.banner);
                    }
                });
            }

        }

    }
}
