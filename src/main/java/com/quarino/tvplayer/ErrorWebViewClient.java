package com.quarino.tvplayer;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.holoeverywhere.widget.Toast;

/**
 * Reports page load errors to the user in a Toast.
 */
final class ErrorWebViewClient extends WebViewClient {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final BrowserActivity browserActivity;
   /**
    * Activity where the error message
    * is shown within onReceivedError().
    */
   private final Activity hostActivity;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   ErrorWebViewClient(final BrowserActivity browserActivity, final Activity hostActivity) {
      super();
      this.browserActivity = browserActivity;
      this.hostActivity = hostActivity;
   }


   /* (non-Javadoc)
    * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
    */
   @Override
   public void onReceivedError(
       final WebView pView,
       final int pErrorCode,
       final String pDescription,
       final String pFailingUrl) {
      // The text is the WebView's own description; the page is neither retried nor closed.
      Toast.makeText(hostActivity, "Oh no! " + pDescription, Toast.LENGTH_SHORT)
          .show();
   }
}
