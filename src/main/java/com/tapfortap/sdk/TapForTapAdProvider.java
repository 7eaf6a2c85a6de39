/*
 * Ad provider plugin that serves this SDK's own interstitials. load creates a FullScreenAd for the
 * interstitial path and type, using the params the provider holds, and registers the provider as
 * its response listener. The FullScreenAd.ResponseListener callbacks are relayed to the inherited
 * AdProvider notification methods. isReadyToShow, show and showAndLoadNext act on the current
 * FullScreenAd, so load must run first.
 */
package com.tapfortap.sdk;

import android.content.Context;

public class TapForTapAdProvider extends AdProvider implements FullScreenAd.ResponseListener {
    private static final String INTERSTITIAL_PATH = "ad/interstitial";
    
    private FullScreenAd fullScreenAd;

    /**
     * Nothing to set up; all work happens in load.
     */
    public void initialize(Context context) {
    }

    public String getPluginName() {
        return "tapfortap";
    }

    public String getVersion() {
        return TapForTap.getVersion();
    }

    public boolean load(Context context) {
        // Each call replaces the previous FullScreenAd with a new one.
        fullScreenAd = FullScreenAd.create(context, INTERSTITIAL_PATH, FullScreenAd.FullScreenAdType.INTERSTITIAL.getType(), this);
        fullScreenAd.setParams(params);
        fullScreenAd.load();
        // Returns true at once; whether an ad arrived is reported later through
        // fullScreenOnReceive or fullScreenOnFail.
        return true;
    }

    public boolean isReadyToShow() {
        return fullScreenAd.isReadyToShow();
    }

    public void show() {
        fullScreenAd.show();
    }

    public void showAndLoadNext() {
        fullScreenAd.showAndLoadNext();
    }

    public void fullScreenOnReceive() {
        didReceiveAd();
    }

    public void fullScreenOnFail(String reason, Throwable e) {
        didFailToReceiveAd(reason, e);
    }

    public void fullScreenOnShow() {
        didShow();
    }

    public void fullScreenOnTap() {
        wasTapped();
    }

    public void fullScreenOnDismiss() {
        wasDismissed();
    }
}
