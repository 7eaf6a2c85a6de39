/*
 * Gives full-screen ad activities shared helpers: dimming the window behind them, reporting events
 * back to FullScreenAd as broadcasts, and locking orientation to how the device is held. Each
 * broadcast carries the impression id of ad, which FullScreenAd's receiver compares with the ad it
 * displayed, so ad must be set before any event is sent.
 */
package com.tapfortap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import org.json.JSONException;

public class FullScreenAdActivity extends Activity {

  private static final String TAG = FullScreenAdActivity.class.getName();
  protected Ad ad;
  protected WebView webView;

  /**
   * amount follows WindowManager.LayoutParams.dimAmount, from 0 for no dimming to 1 for fully
   * dark; it is written into the window attributes, and FLAG_DIM_BEHIND turns dimming on.
   */
  protected void dimBackground(float amount) {
    Window window = getWindow();
    window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    WindowManager.LayoutParams window_params = window.getAttributes();
    window_params.dimAmount = amount;
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  }

  protected void broadcastError(String message) {
    sendEventBroadcast("error", message);
  }

  protected void sendEventBroadcast(String event, String message) {
    Intent broadcastIntent = new Intent(FullScreenAd.FULL_SCREEN_AD_EVENT_FILTER);
    // setPackage limits delivery to receivers in this app.
    broadcastIntent.setPackage(getPackageName());
    try {
      broadcastIntent.putExtra("impression_id", ad.getFirstImpressionId());
    } catch (JSONException e) {
      // An unreadable impression id is sent as an empty string, which the receiver then compares
      // against its displayed ad's id.
      broadcastIntent.putExtra("impression_id", "");
    }
    broadcastIntent.putExtra("event", event);
    broadcastIntent.putExtra("message", message);
    sendBroadcast(broadcastIntent);
  }
  
  /**
   * Turns the current rotation plus display width and height into a fixed orientation; for example
   * rotation 90 with a 1920x1080 display gives landscape, while rotation 90 with a taller display
   * gives reverse portrait.
   */
  protected void setOrientation() {
    int orientation;
    Display display = getWindowManager().getDefaultDisplay();
    int rotation = display.getRotation();
    
    Point size = Utils.getDisplaySize(display);
    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
      if (size.x > size.y) {
        
        if (rotation == Surface.ROTATION_0) {
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        else {
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        
      }
      else {
        
        if (rotation == Surface.ROTATION_0) {
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        else {
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        
      }
    }
    else {
      if (size.x > size.y) {
        
        if (rotation == Surface.ROTATION_90) {
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        else {
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        
      }
      else {
        
        if (rotation == Surface.ROTATION_90) {
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        else {
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        
      }
    }
  
    // Lock the screen to the current spatial orientation
    setRequestedOrientation(orientation);
    
  }
  

}
