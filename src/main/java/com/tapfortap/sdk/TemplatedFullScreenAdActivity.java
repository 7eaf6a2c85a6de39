package com.tapfortap.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplatedFullScreenAdActivity extends FullScreenAdActivity {

    static final String TAG = TemplatedFullScreenAdActivity.class.getName();

    /**
     * Picks the template asset in onResume and tags JavaScript console logs; saved across
     * recreation.
     */
    protected String type;

    /**
     * Guards logImpression so each ad sends its impression and "show" broadcast once, even across
     * recreation.
     */
    protected boolean impressionLogged;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(FullScreenAd.FULL_SCREEN_AD_TYPE, type);
        // The ad is stored as JSON text, the same form as the intent extra, so onCreate parses
        // both sources the same way.
        outState.putString(FullScreenAd.FULL_SCREEN_AD, ad.getAdAsString());
        outState.putBoolean(FullScreenAd.IMPRESSION_LOGGED, impressionLogged);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setOrientation();

        // A recreated activity reads the state it saved, so the impression isn't logged again.
        Bundle extras = bundle != null ? bundle : getIntent().getExtras();
        try {
            ad = new Ad(new JSONObject(extras.getString(FullScreenAd.FULL_SCREEN_AD)));
        } catch (JSONException e) {
            broadcastError("Failed to parse ad.");
            finish();
        }
        type = extras.getString(FullScreenAd.FULL_SCREEN_AD_TYPE);
        impressionLogged = extras.getBoolean(FullScreenAd.IMPRESSION_LOGGED);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TapForTapLog.d(TAG, url);
                // URIUtils.loadUrl gets the first chance; if it handles the URL, the WebView does
                // not load it.
                if (URIUtils.loadUrl(TemplatedFullScreenAdActivity.this, url))
                    return true;

                if (url.startsWith("tapfortap://")) {
                    url = url.replace("tapfortap://", "");
                    String command = url;
                    if (url.contains("?")) {
                        command = url.substring(0, url.indexOf("?"));
                        url = url.substring(url.indexOf("?") + 1);
                    }
                    Map params = URIUtils.decodeUrl(url);

                    if (command.equals("getData")) {
                        getData();
                    } else if (command.equals("logImpression")) {
                        logImpression();
                    } else if (command.equals("tap")) {
                        tap(params);
                    } else if (command.equals("back")) {
                        // The page's "back" command takes the same path as the back key.
                        onBackPressed();
                    } else if (command.equals("dismiss")) {
                        // Closing and the "dismiss" broadcast happen here, at the page's request,
                        // not in onBackPressed.
                        finish();
                        sendEventBroadcast("dismiss", "");
                    } else if (command.equals("error")) {
                        finish();
                        broadcastError((String) params.get("message"));
                    }

                    return true;
                }

                // Any other URL is left for the WebView to load.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Keeps the background transparent after each page load, so the dimmed activity
                // shows through.
                webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                broadcastError(description + ": " + failingUrl);
                finish();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                TapForTapLog.e(TAG + "-" + type + ".js ", String.format("%s @ %d: %s", cm.message(), cm.lineNumber(), cm.sourceId()));
                // An error-level console message records version "0" through AssetManager, then
                // closes the ad and broadcasts an error.
                if (cm.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
                    try {
                        AssetManager.writeVersion("0");
                    } catch (IOException e) {
                    }
                    finish();
                    broadcastError("Javascript error");
                }
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                TapForTapLog.e(TAG, "JS alert from " + url + ": " + message);
                // Alerts are only logged; returning true means no dialog is shown.
                return true;
            }
        });

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        layout.addView(webView);
        // Dims to 0.8 while showing; back() sets it to 0 before the page dismisses.
        dimBackground(0.8f);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Runs on every resume, since onPause replaces the page with about:blank; the template
            // restarts and asks for data again.
            webView.loadUrl("file://" + AssetManager.getAssetFor(type));
        } catch (IOException e) {
            broadcastError("Failed to load asset.");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unloads the template while paused; onResume loads it again.
        webView.loadUrl("about:blank");
    }

    final void getData() {
        float density = getResources().getDisplayMetrics().density;
        String data = null;
        try {
            // Builds a JavaScript object literal with unquoted keys, e.g. width 720, height 1280
            // and density 2.0 give "{ dimensions : { width : 720,height : 1280,density : 2.0}, ads
            // : [...]}". If getAdsAsString throws, data stays null and setData(null) is called.
            data = "{ dimensions : { width : " + webView.getWidth() + ",height : "
                    + webView.getHeight() + ",density : " + density + "}, " + "ads : "
                    + ad.getAdsAsString() + "}";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:setData(" + data + ")");
    }

    @SuppressWarnings("unchecked")
    final void tap(Map params) {
        // Missing or unparsable coordinates become 0. The tap is reported before the "tap"
        // broadcast and before the URL is opened.
        TapRequest.start((String) params.get("tap_id"),
                toFloat((String) params.get("x_coordinate")),
                toFloat((String) params.get("y_coordinate")));
        sendEventBroadcast("tap", "");
        String url = (String) params.get("url");
        // URIUtils.loadUrl goes first; if it declines, the URL is opened with an ACTION_VIEW
        // intent.
        if (!URIUtils.loadUrl(this, url))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Any parse failure yields 0, including a null string (Float.valueOf throws
     * NullPointerException): "3.5" gives 3.5, while "abc" or null gives 0.
     */
    private float toFloat(String s) {
        float n = 0;
        try {
            n = Float.valueOf(s);
        } catch (Exception e) {
        }
        return n;
    }

    final void logImpression() {
        // The flag is set only after ImpressionRequest.start succeeds, so a JSONException leaves
        // it false and a later call tries again.
        if (!impressionLogged) {
            try {
                ImpressionRequest.start(ad.getImpressionIds());
                impressionLogged = true;
                sendEventBroadcast("show", "");
            } catch (JSONException e) {
                broadcastError("Failed to log impression.");
            }
        }
    }

    private void back() {
        // Before Honeycomb the WebView is also hidden outright.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            webView.setVisibility(View.GONE);
        }
        dimBackground(0);
        // Closing is left to the page; this method never calls finish().
        webView.loadUrl("javascript:dismiss()");
    }

    @Override
    public void onBackPressed() {
        // Replaces the default behavior, so the back key does not finish the activity directly.
        back();
    }
}
