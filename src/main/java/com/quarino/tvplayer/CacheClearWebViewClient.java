package com.quarino.tvplayer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Clears the WebView cache each time a page finishes loading.
 */
final class CacheClearWebViewClient extends WebViewClient {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final BrowserActivity browserActivity;
   /**
    * WebView whose cache is cleared
    * within onPageFinished().
    */
   private final WebView webView;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   CacheClearWebViewClient(final BrowserActivity browserActivity, final WebView webView) {
      super();
      this.browserActivity = browserActivity;
      this.webView = webView;
   }


   /* (non-Javadoc)
    * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
    */
   @Override
   public void onPageFinished(final WebView pView, final String pUrl) {
      // true also deletes disk files, so every channel load fetches all of its content again.
      webView.clearCache(true);
   }
}
