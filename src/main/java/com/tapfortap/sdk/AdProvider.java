package com.tapfortap.sdk;

import android.content.Context;

import java.util.HashMap;

public abstract class AdProvider extends Plugin {
    protected Interstitial.InterstitialAdManager interstitialAdManager;
    /**
     * Raw provider parameters, as passed to setParams. Key and value types are not checked.
     */
    protected HashMap params;

    /**
     * Called with instance of the interstitial ad manager which is used by the provider to notify the ad lifecycle.
     *
     * @param interstitialAdManager Interstitial.InterstitialAdManager which can be used to notify the ad lifecycle.
     */
    public void setInterstitialAdManager(Interstitial.InterstitialAdManager interstitialAdManager){
        this.interstitialAdManager = interstitialAdManager;
    }

    /**
     * Called with the params configured for this provider.
     *
     * @param params HashMap of param key value pairs.
     */
    public void setParams(HashMap params){
        this.params = params;
    }

    /**
     * Called to load an ad with the given context.
     */
    public abstract boolean load(Context context);

    /**
     * Called when a showAndLoadInterstitial function is called with the ad format. The provider must do two things:
     *   1. Show the interstitial as soon as possible
     *   2. Load a new ad. When loaded, didReceiveAd() must be called.
     */
    public abstract void showAndLoadNext();

    /**
     * Called when a showInterstitial function is called with the ad format. The provider should show the interstitial as soon as possible.
     */
    public abstract void show();

    /**
     * Called when an interstitial should be shown with a showInterstitial or showInterstitialAndLoadNext function call. Returns true if the provider is ready to show an ad.
     *
     * @return A boolean indicating whether the provider has an unviewed interstitial ad loaded.
     */
    public abstract boolean isReadyToShow();

    /**
     * Should be called to indicate that provider has an ad loaded.
     */
    public void didReceiveAd(){
        interstitialAdManager.providerDidReceiveAd();
    }

    /**
     * Should be called to indicate that provider has failed to receive an ad.
     */
    public void didFailToReceiveAd(String reason, Throwable throwable){
        interstitialAdManager.providerDidFailToReceiveAdWithReason(reason, throwable);
    }

    /**
     * Should be called to indicate that the ad has been shown to user.
     */
    public void didShow(){
        interstitialAdManager.providerAdDidShow();
    }

    /**
     * Should be called to indicate that the user has tapped the ad.
     */
    public void wasTapped(){
        interstitialAdManager.providerAdWasTapped();
    }

    /**
     * Should be called to indicate that the ad has closed.
     */
    public void wasDismissed(){
        interstitialAdManager.providerAdWasDismissed();
    }

    /**
     * Should be called to indicate that the user was rewarded for an ad.
     */
    public void wasRewarded(){
        interstitialAdManager.providerAdWasRewarded();
    }
}
