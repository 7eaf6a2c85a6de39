package com.tapfortap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Two BannerAd children take turns. show1 picks which one receives the next ad while the other is
 * cleared.
 */
public final class Banner extends ViewFlipper {

    static final String TAG = Banner.class.getName();
    private static final String BANNER_PATH = "ad/banner";
    BannerListener bannerListener;
    BannerAd banner1;
    BannerAd banner2;
    /**
     * Static and overwritten by every Banner built from an Activity. hide and show post through
     * it.
     */
    public static Activity activity;
    GestureDetector gestureDetector;

    private TapForTap.InitializationListener initializeResponseListener;
    private RolloverTimerTask rolloverTask;
    private PowerManager powerManager;
    private boolean autoRollover = true;
    private boolean stopped = false;
    boolean show1 = true;
    private boolean forceLoad = false;

    /**
     * Create a new Banner inside of your layout (e.g. a RelativeLayout)
     *
     * @param context          The context, e.g. from {@link View#getContext()}.
     * @param attributeSet     The attributes.
     */
    @SuppressWarnings("UnusedDeclaration")
    public Banner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, new BannerListener() {
            @Override
            public void bannerOnReceive(Banner banner) {}

            @Override
            public void bannerOnFail(Banner banner, String errorMessage, Throwable throwable) {}

            @Override
            public void bannerOnTap(Banner banner) {}
        });
        startShowingAds();
    }

    private Banner(Context context, BannerListener listener) {
        super(context);
        init(context, listener);
    }

    /**
     * Create a new Banner
     *
     * @param context          The context, e.g. from {@link View#getContext()}.
     * @param listener         A BannerListener to hook various responses to.
     * @return Banner
     */
    public static Banner create(Context context, BannerListener listener) {
        Banner banner = new Banner(context, listener);
        // The attribute constructor calls startShowingAds directly, and that method checks edit
        // mode itself.
        if (!banner.isInEditMode()) { banner.startShowingAds(); }
        return banner;
    }

    /**
     * Create a new banner
     *
     * @param context The context, e.g. from {@link View#getContext()}.
     * @return Banner with default response listener
     */
    public static Banner create(Context context) {
        return create(context, DefaultBannerListener.DEFAULT_LISTENER);
    }

    private void init(Context context, BannerListener listener) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // In edit mode no children, timer or listener are created. The public start and stop
        // methods check isInEditMode before touching them.
        if (isInEditMode()) {
            initializeResponseListener = null;
            bannerListener = null;
            banner1 = null;
            banner2 = null;
            rolloverTask = null;
            powerManager = null;
        } else {
            bannerListener = listener;
            gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureListener());
            enableAnimation();
            banner1 = createBannerAd(context, listener);
            banner2 = createBannerAd(context, listener);
            // Child index follows add order: banner2 is 0 and banner1 is 1.
            addView(banner2);
            addView(banner1);
            initializeResponseListener = getInitializeResponseListener();
            if (!TapForTap.isInitialized) {
                TapForTap.addInitializationListener(initializeResponseListener);
            }
            rolloverTask = new RolloverTimerTask(new Runnable() {
                @Override
                public void run() {
                    getBannerAd(true);
                }
            });
            powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        }
    }
    /**
     * Starts showing new ads automatically
     */
    @SuppressWarnings("UnusedDeclaration")
    public final void startShowingAds() {
        if (!isInEditMode()) {
            // reset all the things
            stopShowingAds();
            autoRollover = true;
            stopped = false;
            if (rolloverTask.isStopped()) {
                // The first fetch is scheduled 1 ms out, or 1 ms after the banner is attached.
                tryIn(1);
            }
        }
    }
    /**
     * Stop showing new ads
     */
    public final void stopShowingAds() {
        if (!isInEditMode()) {
            autoRollover = false;
            stopped = true;
            rolloverTask.stopTimerTask();
        }
    }
    /**
     * Hide the banner and stop showing new ads.
     *
     * The hide takes place on the app UI thread. This may be called from any thread.
     */
    public final void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                stopShowingAds();
            }
        });
    }
    /**
     * Show the banner and activate its ads. Fires the background behavior of
     * "startShowingAds()" in addition to making the view visible.
     *
     * The show takes place on the app UI thread. This may be called from any thread.
     */
    public final void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                startShowingAds();
            }
        });
    }
    /**
     * Clear the in and out animations of the banner view
     */
    public final void enableAnimation() {
        setInAnimation(null);
        setOutAnimation(null);
    }
    /**
     * Set the default slide in and out animations of the banner view
     */
    @SuppressWarnings("UnusedDeclaration")
    public final void disableAnimation() {
        setInAnimation(getDefaultInAnimation());
        setOutAnimation(getDefaultOutAnimation());
    }
    /**
     * Enable forceLoad.
     */
    @SuppressWarnings("UnusedDeclaration")
    public final void enableForceLoad() { forceLoad = true; }
    /**
     * Disable forceLoad.
     */
    public final void disableForceLoad() { forceLoad = false; }
    /**
     * Set the banner ad listener; null restores the default listener
     *
     * @param listener BannerListener
     */
    @SuppressWarnings("UnusedDeclaration")
    public final void setListener(BannerListener listener) {
        if (listener == null) {
            bannerListener = DefaultBannerListener.DEFAULT_LISTENER;
            banner1.setResponseListener(DefaultBannerListener.DEFAULT_LISTENER);
            banner2.setResponseListener(DefaultBannerListener.DEFAULT_LISTENER);
        } else {
            bannerListener = listener;
            banner1.setResponseListener(listener);
            banner2.setResponseListener(listener);
        }
    }
    /**
     * Immediately show a new ad
     */
    @SuppressWarnings("UnusedDeclaration")
    public final void showNewAd() {
        getBannerAd(false);
    }

    /**
     * reschedule is true for timer and initialization calls and false for showNewAd. Only the true
     * path keeps the timer chain going. When a fetch is skipped, the retry delays are 15 s if not
     * initialized, 30 s if the screen is off, 5 s before layout, and 2 s if hidden or if either
     * child is resized or expanded. A failed request posts bannerOnFail and schedules nothing.
     */
    final void getBannerAd(final boolean reschedule) {
        String who = show1 ? "first" : "second";
        TapForTapLog.d("Banner:" + this.hashCode(), "getting a new ad for " + who + " banner.");
        if (TapForTap.isInitialized) {
            if (powerManager.isScreenOn()) {
                if (getHeight() != 0 && getWidth() != 0) {
                    if (getVisibility() == VISIBLE) {
                        if (!banner1.getState().equals("resized") && !banner1.getState().equals("expanded")) {
                            if (!banner2.getState().equals("resized") && !banner2.getState().equals("expanded")) {
                                HashMap<String, Object> params = new HashMap<String,Object>();
                                params.put("container_width", this.getWidth());
                                params.put("container_height", this.getHeight());
                                AdRequest.start(BANNER_PATH, params, new AdRequest.ResponseListener() {
                                    @Override
                                    public void onSuccess(Ad ad) {

                                        String html = ad.getHTML();
                                        String url = ad.getFirstFileUrl();

                                        // A null detector lets touches pass through to the child
                                        // showing the ad.
                                        if (html != null || url != null) {
                                            // stop intercepting touches once an HTML or file ad is shown
                                            gestureDetector = null;
                                        }

                                        // The slot chosen by show1 gets the ad and the other slot
                                        // is cleared. show1 flips only after this, so the next ad
                                        // lands in the other slot.
                                        if (show1) {
                                            banner1.setAd(ad);
                                            banner2.setAd(null);
                                        } else {
                                            banner1.setAd(null);
                                            banner2.setAd(ad);
                                        }

                                        try {
                                            ImpressionRequest.start(ad.getImpressionIds());
                                        } catch (JSONException e) {
                                            TapForTapLog.e(TAG, "Failed to log impression.", e);
                                        }

                                        show1 = !show1;

                                        if (reschedule) {
                                            // The refresh rate is in seconds, for example 30
                                            // becomes 30000 ms. The long literal keeps the
                                            // multiplication out of int range.
                                            tryIn(ad.getRefreshRate() * 1000L);
                                        }
                                    }
                                    @Override
                                    public void onFailure(String errorMessage, Throwable throwable) {
                                        postOnFailureToReceive(errorMessage, throwable);
                                    }
                                });
                            } else {
                                TapForTapLog.d("Banner", "Banner still extended or resized, skipping adRequest.");
                                if (reschedule) { tryIn(2000); }
                            }
                        } else {
                            TapForTapLog.d("Banner", "Banner still extended or resized, skipping adRequest.");
                            if (reschedule) { tryIn(2000); }
                        }
                    } else {
                        TapForTapLog.d("Banner", "Not visible, skipping adRequest.");
                        if (reschedule) { tryIn(2000); }
                    }
                } else {
                    TapForTapLog.d("Banner", "Banner doesn't have a width or height yet, skipping adRequest.");
                    if (reschedule) { tryIn(5000); }
                }
            } else {
                TapForTapLog.d("Banner", "Screen is off, skipping adRequest.");
                if (reschedule) { tryIn(30000); }
            }
        } else {
            TapForTapLog.d("Banner", "TapForTap is not initialized, skipping adRequest.");
            if (reschedule) { tryIn(15000); }
        }
    }

    /**
     * post runs the listener on the view's UI thread, whichever thread delivered the response.
     */
    final void postOnReceive() {
        post(new Runnable() {
            @Override
            public void run() {
                bannerListener.bannerOnReceive(Banner.this);
            }
        });
    }

    final void postOnFailureToReceive(final String error, final Throwable throwable) {
        post(new Runnable() {
            @Override
            public void run() {
                bannerListener.bannerOnFail(Banner.this, error, throwable);
            }
        });
    }

    private TapForTap.InitializationListener getInitializeResponseListener() {
        return new TapForTap.InitializationListener() {
            @Override
            public void onSuccess(boolean alreadyInitialized) {
                getBannerAd(true);
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                postOnFailureToReceive("Failed to initialize", throwable);
            }

        };
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        float density = getResources().getDisplayMetrics().density;

        // keep the 320x50 aspect ratio
        if (width / (320.0 * density) <= height / (density * 50.0)) {
            height = (int) Math.ceil((5f / 32f) * width);
        } else {
            width = (int) Math.ceil(height * 6.4f);
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Children are measured with the incoming specs, not the adjusted size.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // The super call comes first, so the size set below is the one that stays.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Both children get the final width, including the one not showing.
        banner1.setMeasuredWidth(width);
        banner2.setMeasuredWidth(width);
    }

    /**
     * Returns false and schedules nothing while stopped, while auto rollover is off or while the
     * banner is not in a window.
     */
    final boolean tryIn(long time) {
        if (autoRollover && !stopped && isAttachedToWindow()) {
            rolloverTask.tryIn(time);
            // Integer division, so delays under one second log as 0 seconds.
            TapForTapLog.d(TAG, "Scheduling another getBannerAd() in " + (time / 1000) + " seconds.");
            return true;
        }
        return false;
    }

    private TranslateAnimation getDefaultOutAnimation() {
        TranslateAnimation out = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                -1);
        out.setDuration(750);
        out.setFillEnabled(true);
        out.setFillAfter(true);
        return out;
    }

    private TranslateAnimation getDefaultInAnimation() {
        TranslateAnimation in = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(750);
        in.setFillEnabled(true);
        in.setFillAfter(true);
        return in;
    }

    private BannerAd createBannerAd(Context context, BannerListener listener) {
        BannerAd ad = new BannerAd(context, listener, this);
        ad.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return ad;
    }

    /**
     * Ads roll over only while the banner is in a window: detaching stops the timer, and attaching
     * starts it again unless the app stopped the ads.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode() && rolloverTask.isStopped()) { tryIn(1); }
    }

    @Override
    protected final void onDetachedFromWindow() {
        if (!isInEditMode()) { rolloverTask.stopTimerTask(); }
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While a detector exists, the banner consumes every touch. Only single taps reach the
        // current ad, through GestureListener.
        if (gestureDetector == null) {
            return super.onInterceptTouchEvent(event);
        } else {
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            return super.onTouchEvent(event);
        } else {
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    public interface BannerListener {

        /**
         * Called when an ad has been received.
         *
         * @param banner  Banner
         */
        void bannerOnReceive(Banner banner);

        /**
         * Called when an ad has failed to load.
         * Use this method to hide or remove the Banner or its container from the view hierarchy.
         *
         * @param banner  Banner
         * @param error   The reason for the failure
         * @param throwable   A Throwable, if available
         */
        void bannerOnFail(Banner banner, String error, Throwable throwable);

        /**
         * Called after the user taps a banner ad.
         *
         * @param banner  Banner
         */
        void bannerOnTap(Banner banner);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Every child is a BannerAd, so this cast holds.
            BannerAd currentBanner = (BannerAd) getCurrentView();
            currentBanner.onTap(e.getX(), e.getY());
            return true;
        }
    }
}
