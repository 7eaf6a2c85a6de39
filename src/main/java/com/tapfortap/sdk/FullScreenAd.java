/*
 * Fetches full-screen ads through AdRequest, keeps one ad in reserve, and starts a full-screen
 * activity to display it, then follows what that activity reports. Loading stores the fetched ad
 * in nextAd and sets readyToShow. showAd moves nextAd into ad, registers a broadcast receiver and
 * launches FreeformFullScreenAdActivity or TemplatedFullScreenAdActivity. The activity broadcasts
 * show, tap, dismiss and error events, which the receiver matches to ad by impression id and
 * forwards to the ResponseListener through the main looper. The flags loading, readyToShow,
 * showing and showWhenReady are shared by these paths and decide whether a show runs now or waits
 * for the next load or dismiss.
 */
package com.tapfortap.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.json.JSONException;

import java.util.Date;
import java.util.HashMap;

class FullScreenAd {

  static final String TAG = FullScreenAd.class.getName();
  /**
   * Action of the event broadcasts; FullScreenAdActivity.sendEventBroadcast sends with it, and the
   * filter built in the constructor matches only this action.
   */
  static final String FULL_SCREEN_AD_EVENT_FILTER = "com.tapfortap.full_screen_ad_event";
  
  static final String FULL_SCREEN_AD = "com.tapfortap.full_screen_ad";
  static final String FULL_SCREEN_AD_TYPE = "com.tapfortap.full_screen_ad_type";
  static final String IMPRESSION_LOGGED = "com.tapfortap.full_screen_impression_logged";
  
  enum FullScreenAdType {
    APP_WALL("app-wall"), INTERSTITIAL("interstitial");
    private final String type;
    FullScreenAdType(final String type) {
      this.type = type;
    }
    final String getType() {  return type; }
  };
  
  interface ResponseListener {
    public void fullScreenOnReceive();
    public void fullScreenOnFail(String error, Throwable throwable);
    public void fullScreenOnShow();
    public void fullScreenOnTap();
    public void fullScreenOnDismiss();
  }

  /**
   * Logged by showAd when show is called with no ad loaded and none on screen;
   * AD_NOT_DISMISSED_WARNING is logged when an ad is still on screen.
   */
  public static final String AD_NOT_LOADED_WARNING = "You have called show before a new ad is ready. "
    + "This will cause an ad to show as soon as it is downloaded. "
    + "This may cause ads to show at an undesirable time if the user "
    + "has poor network connectivity. Check isReadyToShow or use the "
    + "InterstitialAd.ResponseListener to make sure you are showing ads "
    + "when you intend to.";
  public static final String AD_NOT_DISMISSED_WARNING = "You have called show before the "
    + "previous ad was dismissed. This will cause a new ad to be shown as "
    + "soon as it soon it is downloaded and the previous ad is dismissed. "
    + "Use the InterstitialAd.ResponseListener to make sure you are showing ads "
    + "when you intend to.";

  final ResponseListener responseListener;
  private final Context context;
  final BroadcastReceiver receiver;
  private final IntentFilter filter;
  private final String path;
  private final String type;
  /**
   * The ad taken by the latest display; the receiver compares its first impression id with each
   * incoming event.
   */
  Ad ad;
  /**
   * Latest fetched ad not yet displayed; each successful load overwrites it.
   */
  Ad nextAd;
  /**
   * Sent with every request; getFullScreenAd adds container_width and container_height to it, and
   * setParams swaps in the caller's map, so those keys are written into that map.
   */
  private HashMap params = new HashMap();
  
  boolean readyToShow = false;
  /**
   * Set when show comes too early; a later successful load, or the dismiss of the current ad when
   * another is already loaded, runs showAd again.
   */
  boolean showWhenReady = false;
  boolean showing = false;
  /**
   * Guards against a second request while one is in flight.
   */
  boolean loading = false;
  /**
   * Set by the last show or showAndLoadNext call and read whenever showAd actually displays,
   * including a deferred display.
   */
  private boolean loadNext = false;


  /**
   * Throws instead of returning when TapForTap reports the full-screen activity missing from the
   * manifest, so no instance exists without it.
   */
  static FullScreenAd create(final Context context, final String path, final String type, final ResponseListener responseListener) {
    if (TapForTap.androidManifestIsMissingFullScreenActivity(context)) {
      throw new RuntimeException("missing com.tapfortap.FullScreenAdActivity");
    }
    else {
      return new FullScreenAd(context, path, type, responseListener);
    }
  }

  private FullScreenAd(final Context context, final String path, final String type, final ResponseListener responseListener) {
    this.responseListener = responseListener;
    // The application context is later used for registerReceiver and startActivity; because it is
    // not an Activity, startActivity needs FLAG_ACTIVITY_NEW_TASK.
    this.context = context.getApplicationContext();
    this.path = path;
    this.type = type;
    receiver = new FullScreenAdReceiver();
    filter = new IntentFilter();
    filter.addAction(FULL_SCREEN_AD_EVENT_FILTER);
  }

  void load() {
    getFullScreenAd();
  }
  
  void show() {
    loadNext = false;
    showAd();
  }
  
  void showAndLoadNext() {
    loadNext = true;
    showAd();
  }
  
  boolean isReadyToShow() {
    return readyToShow;
  }
  
  void setParams(HashMap params){
  	this.params = params;
  }

  void showAd() {
    TapForTapLog.d(TAG, "Starting to show a full screen ad.");
    // Displays only when a loaded ad waits and none is on screen; clearing readyToShow means the
    // same ad cannot be displayed twice.
    if (readyToShow && !showing) {
      TapForTapLog.d(TAG, "Showing a full screen ad.");
      showing = true;
      readyToShow = false;
      // ad is taken before load() runs, so a new fetch replaces only nextAd and not the ad about
      // to be displayed.
      ad = nextAd;
      if (loadNext) {
        load();
      }

      Date now = new Date();
      // Expiry check: with a timeout of 60000 ms, an ad downloaded at time 5000 fails once now
      // passes 65000. The failure goes straight to the listener on the calling thread, not through
      // postOnFail, and showing is reset so a later show can proceed.
      if (ad != null && now.after(new Date(ad.getTimeDownloaded().getTime() + Ad.getTimeout()))) {
      	TapForTapLog.d(TAG, "Not showing ad due to timeout, milliseconds download: " + (now.getTime() - ad.getTimeDownloaded().getTime()));
        responseListener.fullScreenOnFail("The interstitial was loaded too long ago and has expired", new Exception());
        showing = false;
      }
      else {
        Class activityClass;
        // HTML or a first file URL selects the freeform activity, anything else the templated one;
        // a NullPointerException from these lookups also falls back to templated.
        try {
        	if (ad.getHTML() != null) {
        		activityClass = FreeformFullScreenAdActivity.class;
        	}
        	else if (ad.getFirstFileUrl() != null) {
        		activityClass = FreeformFullScreenAdActivity.class;
        	}
        	else {
        		activityClass = TemplatedFullScreenAdActivity.class;
        	}
        }
        catch (NullPointerException e) {
        	activityClass = TemplatedFullScreenAdActivity.class;
        }
        
        //set up intent to listen for events
        context.registerReceiver(receiver, this.filter);
      	//start activity
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(FULL_SCREEN_AD_TYPE, type);
        intent.putExtra(FULL_SCREEN_AD, ad.getAdAsString());
        intent.putExtra(IMPRESSION_LOGGED, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // No transition animation
        // Needed because context is the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    }
    else {
      TapForTapLog.d(TAG, "No full screen ad ready to show.");
      // Both branches defer in the same way; only the logged warning differs, separating an ad
      // still on screen from one not yet loaded.
      if (showing) {
        TapForTapLog.w(TAG, AD_NOT_DISMISSED_WARNING);
        showWhenReady = true;
      }
      else {
        TapForTapLog.w(TAG, AD_NOT_LOADED_WARNING);
        showWhenReady = true;
      }
    }
  }

  void getFullScreenAd() {
    TapForTapLog.d(TAG, "Getting a full screen ad.");
    // A call during a request is dropped, not queued; the pending request's result serves it.
    if (loading) {
      TapForTapLog.d(TAG, "Already loading a full screen ad.");
    }
    else {
      // parse its width and height
      String [] factors = DeviceInfo.getResolution().split("[x]");
      Log.i(TAG, "factors: " + factors);
      try {
          int width = Integer.valueOf(factors[0]);
          int height = Integer.valueOf(factors[1]);
          params.put("container_width", width);
          params.put("container_height", height);
      } catch (ArrayIndexOutOfBoundsException e){
      		e.printStackTrace();
      }

      // Set before AdRequest.start so any load call made before the callback arrives is dropped.
      loading = true;
      AdRequest.start(path, params, new AdRequest.ResponseListener() {
        @Override
        public void onSuccess(Ad ad) {
          // If an ad is still on screen, the showAd below defers again and the display happens on
          // that ad's dismiss.
          nextAd = ad;
          loading = false;
          readyToShow = true;
          postOnReceive();
          if (showWhenReady) {
            showWhenReady = false;
            showAd();
          }
        }

        @Override
        public void onFailure(String error, Throwable throwable) {
          TapForTapLog.e(TAG, "Failed to get a full screen ad: " + error);
          // showWhenReady stays set, so a pending show waits for the next successful load.
          loading = false;
          readyToShow = false;
          postOnFail(error, throwable);
        }
      });
    }
  }

  /**
   * Each post method wraps one listener call in a Runnable for Utils.postToMainLooper instead of
   * calling the listener directly.
   */
  final void postOnReceive() {
    Utils.postToMainLooper(new Runnable() {
      @Override
      public void run() {
        responseListener.fullScreenOnReceive();
      }
    });
  }

  final void postOnFail(final String error, final Throwable throwable) {
    Utils.postToMainLooper(new Runnable() {
      @Override
      public void run() {
        responseListener.fullScreenOnFail(error, throwable);
      }
    });
  }

  final void postOnShow() {
    Utils.postToMainLooper(new Runnable() {
      @Override
      public void run() {
        responseListener.fullScreenOnShow();
      }
    });
  }

  final void postOnTap() {
    Utils.postToMainLooper(new Runnable() {
      @Override
      public void run() {
        responseListener.fullScreenOnTap();
      }
    });
  }

  final void postOnDismiss() {
    Utils.postToMainLooper(new Runnable() {
      @Override
      public void run() {
        responseListener.fullScreenOnDismiss();
      }
    });
  }

  /**
   * Registered in showAd for each displayed ad; dismiss and error unregister it, and an
   * IllegalArgumentException from unregistering is only logged.
   */
  class FullScreenAdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String impressionId = intent.getStringExtra("impression_id");
      try {
        // Events whose impression id differs from ad's first impression id are ignored, so only
        // the displayed ad drives callbacks.
        if (ad.getFirstImpressionId().equals(impressionId)) {
          String event = intent.getStringExtra("event");
          if ("show".equals(event)) {
            postOnShow();
          } else if ("tap".equals(event)) {
            postOnTap();
          } else if ("dismiss".equals(event)) {
          	try {
              // Uses the context passed to onReceive, which shadows the context field.
              context.unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e) {
              TapForTapLog.d(TAG, "Failed to un-register receiver for some reason...");
            }
            // Clearing showing before the check below lets showAd pass its !showing test.
            showing = false;
            postOnDismiss();
            // A show asked for while this ad was on screen takes the ad already loaded.
            if (showWhenReady && readyToShow) {
              showWhenReady = false;
              showAd();
            }
          } else if ("error".equals(event)) {
          	try {
              context.unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e) {
              TapForTapLog.d(TAG, "Failed to un-register receiver for some reason...");
            }
            // Ends the ad like a dismiss, but no pending show is started here.
            showing = false;
            String message = intent.getStringExtra("message");
            postOnFail(message, new Exception("Failed to render html."));
            
          }
        }
      } catch (JSONException e) {
        // Reached when ad's impression id cannot be read from its JSON.
        postOnFail("Failed to parse json.", e);
      } 
    }
  }
}
