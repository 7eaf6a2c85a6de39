package com.quarino.tvplayer;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a channel: loads the "urlCanal" extra in a WebView, with the progress, TLS error, load
 * error and cache clients.
 */
public class BrowserActivity extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.browser);
		// Without extras getExtras returns null, and the next line throws.
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("nombreCanal"));

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new ProgressChromeClient(this, this, extras));
		// A WebView takes one client, so one client hands each event to the client that handles it
		final SslWebViewClient sslClient = new SslWebViewClient(this);
		final ErrorWebViewClient errorClient = new ErrorWebViewClient(this, this);
		final CacheClearWebViewClient cacheClient = new CacheClearWebViewClient(this, webView);
		// Any event other than these three gets WebViewClient's default handling.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				sslClient.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				errorClient.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				cacheClient.onPageFinished(view, url);
			}
		});
		// Loading starts last, after every client is set, so the first events reach them.
		webView.loadUrl(extras.getString("urlCanal"));
	}
}
