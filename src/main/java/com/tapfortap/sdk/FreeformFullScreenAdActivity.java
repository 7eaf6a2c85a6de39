package com.tapfortap.sdk;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeformFullScreenAdActivity extends FullScreenAdActivity {

  static final String TAG = FreeformFullScreenAdActivity.class.getName();
  boolean impressionLogged;
  TapForTapInterstitialWebViewClient tapForTapWebViewClient;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Both values are read back in onCreate, so a recreated activity rebuilds the same ad and
    // keeps its impression state.
    outState.putString(FullScreenAd.FULL_SCREEN_AD,
            ad.getAdAsString());
    outState.putBoolean(FullScreenAd.IMPRESSION_LOGGED, impressionLogged);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setOrientation();

    // A recreated activity reads the state it saved, so the impression isn't logged again.
    Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
    impressionLogged = extras.getBoolean(FullScreenAd.IMPRESSION_LOGGED);
    try {
      // If the ad JSON can't be parsed, an error is broadcast and the activity finishes before any
      // WebView is built.
      ad = new Ad(new JSONObject(extras.getString(FullScreenAd.FULL_SCREEN_AD)));
    } catch (JSONException e) {
      broadcastError("Failed to parse ad.");
      finish();
      return;
    }

    // This must come before setContentView further down, because Android refuses window features
    // requested after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    webView = new WebView(this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Remote debugging of the page is turned on only for debuggable apps, and only from KitKat
      // on, where this static setter exists.
      boolean appDebuggable = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
      if (appDebuggable) {
          WebView.setWebContentsDebuggingEnabled(true);
      }
    }

    FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    webView.setLayoutParams(webViewParams);

    // The page reaches JavascriptSignalListener through the global name "signaller".
    webView.addJavascriptInterface(new JavascriptSignalListener(this), "signaller");


    webView.setWebChromeClient(new WebChromeClient() {

      @Override
      public boolean onConsoleMessage(ConsoleMessage message) {
        TapForTapLog.e(TAG + " ", String.format("%s @ %d: %s",
                message.message(), message.lineNumber(), message.sourceId()));
        return true;
      }

      @Override
      public boolean onJsAlert(WebView view, String url, String message,
          JsResult result) {
        TapForTapLog.e(TAG, "JS alert from " + url + ": " + message);
        return true; // By returning true, we suppress the default dialog box.
      }
    });

    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setUseWideViewPort(false);
    webView.getSettings().setLoadsImagesAutomatically(true);
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    webView.setBackgroundColor(getResources().getColor(
            android.R.color.transparent));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // setLayerType exists only from Honeycomb on, so older devices skip it.
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // Inline HTML wins; the first file URL is used only when getHTML returns null.
    if(ad.getHTML() != null) {
      String html = ad.getHTML();
      tapForTapWebViewClient = new TapForTapInterstitialWebViewClient(this, this, html, true, webView);
    }
    else {
      String url = ad.getFirstFileUrl();
      tapForTapWebViewClient = new TapForTapInterstitialWebViewClient(this, this, url, false, webView);
    }
    webView.setWebViewClient(tapForTapWebViewClient);

    dimBackground(0.8f);
    setContentView(webView);

    if(tapForTapWebViewClient.isHTML) {
      // The base URL is the same placeholder the client stores as pageUrl for HTML ads.
      webView.loadDataWithBaseURL("fake://not/needed", tapForTapWebViewClient.html, "text/html", "utf-8", "");
    }
    else{
      webView.loadUrl(tapForTapWebViewClient.pageUrl);
    }
  }

  private void back() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      webView.setVisibility(View.GONE);
    }
    dimBackground(0f);
    finish();
    // finish only schedules the activity to close, so the "dismiss" broadcast still goes out after
    // it.
    sendEventBroadcast("dismiss", "");
  }

  @Override
  public void onBackPressed() {
    back();
  }

  /**
   * onCreate passes the same activity as both owner and activity, so both fields refer to one
   * object.
   */
  static class TapForTapInterstitialWebViewClient extends WebViewClient {

    final FreeformFullScreenAdActivity owner;
    WebView webview;
    MRAIDController mraidController;
    FreeformFullScreenAdActivity activity;
    boolean isHTML;
    String html;
    String pageUrl;

    public TapForTapInterstitialWebViewClient(FreeformFullScreenAdActivity owner,
            FreeformFullScreenAdActivity activity, String htmlOrUrl, boolean html, WebView webview) {
      this.owner = owner;
      this.webview = webview;
      this.activity = activity;
      // For HTML ads pageUrl holds the placeholder base URL, so onCreate can pick its load call
      // from isHTML and use html or pageUrl.
      if(html) {
        this.pageUrl = "fake://not/needed";
        this.html = htmlOrUrl;
        this.isHTML = true;
      } else {
        this.pageUrl = htmlOrUrl;
        this.isHTML = false;
      }
      this.mraidController = new MRAIDController(activity, "interstitial");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      TapForTapLog.d("FreeformFullScreenAdActivity", "shouldInterceptRequest - url: " + url);

      WebResourceResponse retVal;
      // Any request whose URL ends in mraid.js, from any host, gets the bundled raw resource as
      // UTF-8 JavaScript; the default call returns null, so the WebView fetches every other URL
      // itself.
      if (url.endsWith("mraid.js")) {
        InputStream is = owner.getResources().openRawResource(R.raw.mraid);
        retVal = new WebResourceResponse("text/javascript", "UTF-8", is);
      } else {
        retVal = super.shouldInterceptRequest(view, url);
      }

      return retVal;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      TapForTapLog.d("FreeformFullScreenAdActivity", "shouldOverrideUrlLoading - url: " + url);
      if (url.startsWith("tapfortap://")) {
        return mraidController.handleCommands(url, webview, null);
      }
      return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      TapForTapLog.d("FreeformFullScreenAdActivity", "onPageFinished - url: " + url + " , pageUrl:" + pageUrl);
      // The cache is cleared only when the page that finished is the ad's own page.
      if (url.equals(pageUrl)) view.clearCache(true);

      mraidController.positionCloseButton("top-right", owner.webView, true, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.onBackPressed();
        }
      });

      // Auto turn on the visibility of the webview when page is finished
      owner.webView.setVisibility(View.VISIBLE);
      // The impressionLogged flag lets repeated page finishes and recreated activities log the
      // impression only once.
      logImpression();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      TapForTapLog.w("FreeformFullScreenAdActivity", "onReceivedError - url: " + failingUrl);

      // Any load error ends the ad: the description and failing URL are broadcast, then the
      // activity finishes.
      owner.broadcastError(description + ": " + failingUrl);
      owner.finish();
    }

    private void logImpression() {
      if (!owner.impressionLogged) {
        try {
          ImpressionRequest.start(owner.ad.getImpressionIds());
          // The flag is set, and "show" is broadcast, only after ImpressionRequest.start returns
          // without a JSONException, so a failed attempt can be retried on a later page finish.
          owner.impressionLogged = true;
          owner.sendEventBroadcast("show", "");
        } catch (JSONException e) {
          owner.broadcastError("Failed to log impression.");
        }
      }
    }
  }

  static class JavascriptSignalListener {
    final FreeformFullScreenAdActivity activity;

    JavascriptSignalListener(FreeformFullScreenAdActivity activity) {
      this.activity = activity;
    }

    @JavascriptInterface
    public void scriptLoaded() {
      // Set up MRAID on the main thread.
      Handler handler = new Handler(Looper.getMainLooper());
      // Bridge calls arrive on a WebView background thread, and the WebView may only be touched
      // from the main thread; this also needs tapForTapWebViewClient, which onCreate sets before
      // loading the page.
      handler.post(new Runnable() {
        @Override
        public void run() {
          activity.tapForTapWebViewClient.mraidController.setupMRAID(activity.tapForTapWebViewClient.webview);
        }
      });
    }
  }
}
