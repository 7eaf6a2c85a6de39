/*
 * Public entry point for full-screen interstitials in three contexts: break, rescue and
 * achievement. Each static load method builds a params map whose "adContext" names the context,
 * creates the Interstitial, gives it a BreakAd, RescueAd or RewardAd manager wired to the
 * instance's ProviderListener, passes the params and starts loading at once. The ProviderListener
 * relays every provider callback to the caller's InterstitialListener, with this Interstitial as
 * the argument. show, showAndLoadNext, load and isReadyToShow delegate to the manager, which only
 * the load methods set.
 */
package com.tapfortap.sdk;

import android.app.Activity;
import android.content.Context;

import java.net.URL;
import java.util.HashMap;

public final class Interstitial {

    private static final String TAG = Interstitial.class.getName();

    /**
     * Set by a load method before the instance is returned; the constructor is private, so callers
     * never see an instance without it.
     */
    private InterstitialAdManager ad;
    
    private static final String INTERSTITIAL_PATH = "ad/interstitial";

    /**
     * The load methods call load() before returning, so setting this affects only later load()
     * calls on that instance.
     */
    private boolean unitTesting = false;

    /**
     * Callbacks for the app; each one receives the Interstitial that raised it.
     */
    public static interface InterstitialListener {
        public void interstitialDidReceiveAd(Interstitial interstitial);

        public void interstitialDidFail(Interstitial interstitial, String msg, Throwable e);

        public void interstitialDidShow(Interstitial interstitial);

        public void interstitialWasTapped(Interstitial interstitial);

        public void interstitialWasDismissed(Interstitial interstitial);

        public void interstitialAdWasRewarded(Interstitial interstitial);
    }

    /**
     * Read afresh on every relayed callback, so replacing it sends later events to the new
     * listener.
     */
    InterstitialListener listener;

    private Interstitial() {
    }

    private static Interstitial create(Context context, InterstitialListener listener) {
        // An Activity listener only triggers a logged warning; creation still goes ahead.
        if (listener instanceof Activity) {
            TapForTapLog.e(TAG, 
                "Tap for Tap suggests not using an Activity as a response listener as" +
                " it may cause the Activity to leak. Please use an anonymous inner class or a" +
                " regular class. Visit sdk-docs.example/doc/android for more details.");
        }
        final Interstitial interstitial = new Interstitial();
        interstitial.listener = listener;
        // The anonymous class captures the final local instance, so each provider event maps one
        // to one onto the matching InterstitialListener method.
        interstitial.providerListener = new ProviderListener() {
            public final void providerDidReceiveAd() {
                interstitial.listener.interstitialDidReceiveAd(interstitial);
            }

            public final void providerDidFailToReceiveAdWithReason(String msg, Throwable e) {
                interstitial.listener.interstitialDidFail(interstitial, msg, e);
            }

            public final void providerAdDidShow() {
                interstitial.listener.interstitialDidShow(interstitial);
            }

            public final void providerAdWasTapped() {
                interstitial.listener.interstitialWasTapped(interstitial);
            }

            public final void providerAdWasDismissed() {
                interstitial.listener.interstitialWasDismissed(interstitial);
            }

            public final void providerAdWasRewarded() {
                interstitial.listener.interstitialAdWasRewarded(interstitial);
            }
        };
        return interstitial;
    }

    /**
     * Handed to the manager's constructor; this is the path by which manager events reach the app.
     */
    private ProviderListener providerListener;

    /**
     * What a manager calls to report events; implemented here by the anonymous class in create.
     */
    public static interface ProviderListener {

        public void providerAdDidShow();

        public void providerDidReceiveAd();

        public void providerAdWasTapped();

        public void providerDidFailToReceiveAdWithReason(String msg, Throwable e);

        public void providerAdWasDismissed();

        public void providerAdWasRewarded();
    }

    public static Interstitial loadBreakInterstitial(Context context,
            InterstitialListener listener) {
        HashMap params = new HashMap();
        params.put("adContext", "break");
        Interstitial interstitialAd = create(context, listener);
        // create must run first, because the manager is built with the providerListener that
        // create sets up.
        interstitialAd.ad = new BreakAd(context, interstitialAd.providerListener);
        interstitialAd.ad.setParams(params);
        // Loading starts before the instance is returned, so listener callbacks can follow right
        // after this call.
        interstitialAd.load();
        return interstitialAd;
    }

    public static Interstitial loadRescueInterstitial(Context context, String title, String branding,
            String enticement, String rewardDescription, URL rewardIconUrl,
            String rescueOptInText, InterstitialListener listener) {
        HashMap params = new HashMap();
        params.put("adContext", "rescue");
        params.put("rescueTitle", title);
        params.put("rescueBranding", branding);
        params.put("rescueEnticement", enticement);
        params.put("rescueRewardDescription", rewardDescription);
        // rewardIconUrl is dereferenced here, so a null URL throws NullPointerException before any
        // ad is created.
        params.put("rescueRewardIconUrl", rewardIconUrl.toString());
        params.put("rescueOptInText", rescueOptInText);
        Interstitial interstitialAd = create(context, listener);
        interstitialAd.ad = new RescueAd(context, interstitialAd.providerListener);
        interstitialAd.ad.setParams(params);
        interstitialAd.load();
        return interstitialAd;
    }

    public static Interstitial loadAchievementInterstitial(Context context, String text,
            String rewardDescription, URL rewardIconUrl,
            InterstitialListener listener) {
        HashMap params = new HashMap();
        params.put("adContext", "achievement");
        params.put("achievementDescription", text);
        params.put("achievementRewardDescription", rewardDescription);
        // As in the rescue case, a null rewardIconUrl throws here before the instance exists.
        params.put("achievementRewardIconUrl", rewardIconUrl.toString());
        Interstitial interstitialAd = create(context, listener);
        interstitialAd.ad = new RewardAd(context, interstitialAd.providerListener);
        interstitialAd.ad.setParams(params);
        interstitialAd.load();
        return interstitialAd;
    }

    public final void show() {
        ad.show();
    }

    public final void showAndLoadNext() {
        ad.showAndLoadNext();
    }

    public final void load() {
        // With testing on, load() returns without reaching the manager.
        if (unitTesting) return;
        ad.load();
    }

    public final boolean isReadyToShow() {
        return ad.getReadyToShow();
    }

    /*
     * When set, load() does not load ads.
     */
    public final void setUnitTesting(boolean testing) {
        this.unitTesting = testing;
    }

    /**
     * Contract for the manager types the load methods assign (BreakAd, RescueAd, RewardAd):
     * params, readiness, loading, showing, and the same six provider events as ProviderListener.
     */
    public static interface InterstitialAdManager {
        public HashMap getParams();
        public boolean getReadyToShow();
        public void setParams(HashMap params);
        public void load();
        public void show();
        public void showAndLoadNext();
        public void providerAdDidShow();
        public void providerDidReceiveAd();
        public void providerAdWasTapped();
        public void providerDidFailToReceiveAdWithReason(String msg, Throwable e);
        public void providerAdWasDismissed();
        public void providerAdWasRewarded();
    }
}
