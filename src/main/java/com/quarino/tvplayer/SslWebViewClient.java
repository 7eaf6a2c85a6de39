package com.quarino.tvplayer;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Handles TLS certificate errors in the embedded browser.
 */
final class SslWebViewClient extends WebViewClient {
   
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final BrowserActivity browserActivity;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   SslWebViewClient(final BrowserActivity browserActivity) {
      super();
      this.browserActivity = browserActivity;
   }


   /* (non-Javadoc)
    * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
    */
   @Override
   public void onReceivedSslError(final WebView pView,
       final SslErrorHandler handler,
       final SslError pError) {
      // Cancelling stops the load of any page whose certificate fails, and no message is shown to
      // the user.
      handler.cancel();
   }
}
