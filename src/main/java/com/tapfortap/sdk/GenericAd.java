/*
 * Tries ad networks in turn until one loads an interstitial. load takes the next name from
 * availableAdSDKs, finds the matching AdProvider, registers itself as that provider's manager and
 * asks it to load. An unknown name, a false result from the provider's load, or a later
 * providerDidFailToReceiveAdWithReason moves on to the next name; when the list runs out, the
 * listener hears of the failure. A tracking pixel records the chosen provider, or "none", together
 * with the preferred SDK list and the ad type.
 */
package com.tapfortap.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GenericAd implements Interstitial.InterstitialAdManager {

  private static final String TAG = GenericAd.class.getName();
  /**
   * Consumed from the front by load; each attempt removes one name, so the retries stop once it is
   * empty.
   */
  protected ArrayList availableAdSDKs;
  protected Interstitial.ProviderListener listener;
  private  AdProvider adProvider;
  private Context context;
  private HashMap params;

  public GenericAd(Context context, Interstitial.ProviderListener listener) {
    this.context = context;
    availableAdSDKs = new ArrayList();
    this.listener = listener;
  }

  /**
   * Returns the first registered provider whose plugin name equals name, or null after logging an
   * error.
   */
  private AdProvider getProviderByName(String name) {
    Iterator iterator = TapForTap.getAdProviderClasses().iterator();
    while (iterator.hasNext()) {
      AdProvider adProvider = (AdProvider) iterator.next();
      if (adProvider.getPluginName().equals(name)) {
        return adProvider;

      }
    }
    TapForTapLog.e(TAG, "AdProvider not found by name " + name + ".");
    return null;
  }
  
  /**
   * adProvider is null until load picks a provider, and again after a lookup by name fails;
   * then no ad is ready, and show does nothing.
   */
  public boolean getReadyToShow(){
      return adProvider != null && adProvider.isReadyToShow();
  }

  public HashMap getParams(){
      return params;
  }

  public void setParams(HashMap params){
      this.params = params;
  }

  protected String getAdType() {
    return "generic";
  }

  protected ArrayList getPreferredSDKs() {
    return null;
  }

  @Override
  public void load() {
    TapForTapLog.d(TAG, "Ad SDKs available: " + availableAdSDKs);

    // Joins the preferred SDK names with commas, so ["a","b"] gives "a,b" with no trailing comma.
    String preferredSDKsString = "";

    for (String p : (ArrayList<String>) getPreferredSDKs()) {
			if (p == getPreferredSDKs().get(getPreferredSDKs().size() - 1)) {
				preferredSDKsString += p;
    	} else { 
    	 	preferredSDKsString += p + ",";
    	}
    }

    if (availableAdSDKs.isEmpty()) {
      listener.providerDidFailToReceiveAdWithReason("No ad network returned an ad", new Exception());
      // tracking pixel
	  TrackingPixelTask trackingPixelTask = new TrackingPixelTask();
      trackingPixelTask.execute(trackingPixelTask.getTrackingPixelTaskParams("none", preferredSDKsString, getAdType()));
    } else {
      AdProvider adProvider = getProviderByName((String)availableAdSDKs.get(0));
      availableAdSDKs.remove(0);
      // Stored even when null, so after a failed lookup getReadyToShow is false and show does
      // nothing until a later provider is found.
      this.adProvider = adProvider;

      if (adProvider == null) {
        load();
      } else {
        adProvider.setInterstitialAdManager(this);
        
        // params is passed as it is and stays null unless setParams ran before load.
        adProvider.setParams(params);
        
        boolean success = adProvider.load(context);
        if (success == false) {
          TapForTapLog.e(TAG, "AdProvider failed to load! Name: " + adProvider.getPluginName());
          load();
        } else {
          String providerName = adProvider.getPluginName();
          // tracking pixel
		  TrackingPixelTask trackingPixelTask = new TrackingPixelTask();
          trackingPixelTask.execute(trackingPixelTask.getTrackingPixelTaskParams(providerName, preferredSDKsString, getAdType()));
        }

      }
    }
  }

  @Override
  public void show() {
      if (adProvider != null) adProvider.show();
  }
  

  @Override
  public void showAndLoadNext(){
      if (adProvider != null) adProvider.showAndLoadNext();
  }

  @Override
  public void providerDidReceiveAd() {
    listener.providerDidReceiveAd();
  }

  @Override
  public void providerDidFailToReceiveAdWithReason(String details, Throwable throwable) {
      load();
  }

  @Override
  public void providerAdDidShow() {
    listener.providerAdDidShow();
  }

  @Override
  public void providerAdWasTapped() {
    listener.providerAdWasTapped();
  }

  @Override
  public void providerAdWasDismissed() {
    listener.providerAdWasDismissed();
  }
  
  @Override
  public void providerAdWasRewarded() {
    listener.providerAdWasRewarded();
  }

}
