/*
 * Gathers device identifiers and adds them to request parameters. initialize must run first: it
 * stores the application context, which AppVersion also reads, and chooses the device id. With ad
 * tracking limited, the Wi-Fi MAC address becomes the id; otherwise the Play Services advertising
 * id is used; if either advertising id lookup fails, Settings.Secure.ANDROID_ID is used.
 * androidIdType records the choice as "mac", "gaid" or "legacy".
 */
package com.tapfortap.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class IdInfo {

  private static final String TAG = IdInfo.class.getName();

  /**
   * Changed only by initialize; in the legacy branch it keeps its earlier value.
   */
  public static Boolean limitAdTrackingEnabled = false;

  public static String androidId;
  public static String packageName;
  public static Boolean hasAdvertisingId;
  public static String macAddress;
  public static String androidIdType;
  private static final AppVersion appVersion = new AppVersion();
  static Context context;

  static void initialize (Context context) {
    IdInfo.context = context.getApplicationContext();
    WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
    macAddress = wifiInfo.getMacAddress();
    try {
    	
      // macAddress is read first, so it is the device id when tracking is limited.
      if (getIsLimitAdTrackingEnabled() == true) {
        androidId = macAddress;
        hasAdvertisingId = false;
        limitAdTrackingEnabled = true;
        androidIdType = "mac";
      }
      else {
      	androidId = getAdvertisingId();
        hasAdvertisingId = true;
        limitAdTrackingEnabled = false;
        androidIdType = "gaid";
      }
      
      TapForTapLog.i(TAG, "Using Advertising ID: " + androidId);
    }
    catch (IdInfo.AdvertisingIdNotAvailableException e) {
      TapForTapLog.e(TAG, "Advertising ID not available: " + e.getMessage());
      androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      hasAdvertisingId = false;
      TapForTapLog.w(TAG, "Using legacy Android ID: " + androidId);
      androidIdType = "legacy";
    }
    
    packageName = context.getPackageName();
    
  }

  /**
   * The device fields are written on every call, app_version only on the first call, through the
   * OneShotVariable.
   */
  static void addTo(JSONObject params) throws JSONException {
    params.put("device_id", IdInfo.androidId);
    params.put("has_advertising_id", IdInfo.hasAdvertisingId);
    params.put("limit_ad_tracking_enabled", IdInfo.limitAdTrackingEnabled);
    params.put("mac_address", IdInfo.macAddress);
    
    IdInfo.appVersion.addTo(params);
  }
  
  static String getPackageName() {
  	return IdInfo.packageName;
  }
  
  private static String getAdvertisingId() throws AdvertisingIdNotAvailableException {
  	return getIdInfo().getId();
  }
  
  private static boolean getIsLimitAdTrackingEnabled() throws AdvertisingIdNotAvailableException {
    return getIdInfo().isLimitAdTrackingEnabled();
  }
  
  /**
   * Maps every failure from AdvertisingIdClient to AdvertisingIdNotAvailableException;
   * NoClassDefFoundError is an Error, not an Exception, so it needs its own catch and covers Play
   * Services classes absent at runtime.
   */
  private static AdvertisingIdClient.Info getIdInfo() throws AdvertisingIdNotAvailableException {
    try {
      return AdvertisingIdClient.getAdvertisingIdInfo(IdInfo.context);
    }
    catch (IOException e) {
      throw new IdInfo.AdvertisingIdNotAvailableException("Error fetching Advertising ID: communication error");
    }
    catch (GooglePlayServicesNotAvailableException e) {
      throw new IdInfo.AdvertisingIdNotAvailableException("Error fetching Advertising ID: Play Services not available");
    }
    catch (GooglePlayServicesRepairableException e) {
      throw new IdInfo.AdvertisingIdNotAvailableException("Temporary error fetching Advertising ID from Play Services");
    }
    catch (RuntimeException e) {
      throw new IdInfo.AdvertisingIdNotAvailableException("Error fetching Advertising ID: " + e.getMessage());
    }
    catch (Exception e) {
      throw new IdInfo.AdvertisingIdNotAvailableException("Unknown Error");
    }
    catch (NoClassDefFoundError e) {
      throw new IdInfo.AdvertisingIdNotAvailableException("Class not found.");
    }
  }
  
  static class AppVersion extends InfoHelpers.OneShotVariable {

    AppVersion() {
      super("app_version");
    }

    @Override
    String get() {
      // Falls back to "0" both when versionName is null and when the package lookup fails.
      String app_version = "0";
      try {
        app_version = IdInfo.context.getPackageManager().getPackageInfo(IdInfo.context.getPackageName(), 0).versionName;
        if (app_version == null) {
          app_version = "0";
        }
      }
      catch (PackageManager.NameNotFoundException e) {
        app_version = "0";
      }
      return app_version;
    }
    
  }

  public static class AdvertisingIdNotAvailableException extends Exception {
    public AdvertisingIdNotAvailableException(String message) {
      super(message);
    }
  }

}
