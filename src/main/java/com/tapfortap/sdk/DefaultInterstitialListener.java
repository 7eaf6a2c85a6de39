/*
 * Implements every Interstitial.InterstitialListener callback by writing a debug log line that
 * starts with the interstitial's hashCode, so events from several interstitials can be told apart.
 * Nothing is stored, and no callback alters the interstitial, so it can stand in wherever a
 * listener is needed.
 */
package com.tapfortap.sdk;

public class DefaultInterstitialListener implements Interstitial.InterstitialListener {

    private static final String TAG = DefaultInterstitialListener.class.getName();

    /**
     * Shared stateless instance, so callers can use it as a fallback.
     */
    static final Interstitial.InterstitialListener
            DEFAULT_LISTENER = new DefaultInterstitialListener();

    @Override
    public void interstitialDidReceiveAd(Interstitial interstitial) {
                TapForTapLog.d(TAG, interstitial.hashCode() + ": interstitialDidReceiveAd.");
    }

    @Override
    public void interstitialDidFail(Interstitial interstitial, String reason, Throwable throwable) {
        // The throwable is passed to the logger with the reason, so its stack trace appears
        // alongside the failure message.
        TapForTapLog.d(TAG,
                       interstitial.hashCode() + ": interstitialDidFail because: " + reason,
                       throwable);
    }

    @Override
    public void interstitialDidShow(Interstitial interstitial) {
        TapForTapLog.d(TAG, interstitial.hashCode() + ": interstitialDidShow.");
    }

    @Override
    public void interstitialWasTapped(Interstitial interstitial) {
        TapForTapLog.d(TAG, interstitial.hashCode() + ": interstitialWasTapped.");
    }

    @Override
    public void interstitialWasDismissed(Interstitial interstitial) {
        TapForTapLog.d(TAG, interstitial.hashCode() + ": interstitialWasDismissed.");
    }


    @Override
    public void interstitialAdWasRewarded(Interstitial interstitial) {
        TapForTapLog.d(TAG, interstitial.hashCode() + ": interstitialAdWasRewarded.");
    }
}
