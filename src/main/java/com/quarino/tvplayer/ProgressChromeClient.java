package com.quarino.tvplayer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows loading progress in the host activity's title bar and puts back the channel name once
 * loading completes.
 */
final class ProgressChromeClient extends WebChromeClient {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final BrowserActivity browserActivity;
   /**
    * Activity whose title and progress
    * are updated within onProgressChanged().
    */
   private final Activity hostActivity;
   /**
    * Extra data passed through the Intent
    * that started the embedded browser.
    */
   private final Bundle extras;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   ProgressChromeClient(
       final BrowserActivity browserActivity,
       final Activity hostActivity,
       final Bundle extras) {
      super();
      this.browserActivity = browserActivity;
      this.hostActivity = hostActivity;
      this.extras = extras;
   }


   /* (non-Javadoc)
    * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
    */
   @Override
   public void onProgressChanged(final WebView pView, final int pProgress) {

      hostActivity.setTitle("Cargando canal...");
      // WebView reports 0-100 while Activity.setProgress expects 0-10000, so multiplying by 100
      // rescales it; 50 becomes 5000.
      hostActivity.setProgress(pProgress * 100);

      if (pProgress == 100) {
         // Every progress event resets the title to the loading text, so the channel name appears
         // only at 100; if "nombreCanal" is missing the title gets null.
         hostActivity.setTitle(extras.getString("nombreCanal"));
      }
   }
}
