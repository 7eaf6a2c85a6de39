/*
 * The hashCode prefix lets log lines from several banners be told apart.
 */
package com.tapfortap.sdk;

/**
 * The default implementation of {@link Banner.BannerListener}, which only logs the calls.
 */
public class DefaultBannerListener implements Banner.BannerListener {

    private static final String TAG = DefaultBannerListener.class.getName();

    static final Banner.BannerListener DEFAULT_LISTENER = new DefaultBannerListener();

    @Override
    public void bannerOnReceive(Banner banner) {
        TapForTapLog.v(TAG, banner.hashCode() + " : bannerOnReceive");
    }

    @Override
    public void bannerOnFail(Banner banner, String reason, Throwable throwable) {
        // Failures log at error level with the throwable; receive and tap log only at verbose
        // level.
        TapForTapLog.e(TAG, banner.hashCode() + " : bannerOnFail because: " + reason, throwable);
    }

    @Override
    public void bannerOnTap(Banner banner) {
        // Unlike the other callbacks, this message carries no banner hashCode.
        TapForTapLog.v(TAG, "bannerOnTap");
    }

}
