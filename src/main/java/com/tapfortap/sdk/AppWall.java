package com.tapfortap.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * The AppWall class. Instances must be obtained through one of the
 * create methods exposed by the class.
 */
@Deprecated
public final class AppWall {

    @Deprecated
    private static final String TAG = AppWall.class.getName();

    @Deprecated
    private static final String APP_WALL_PATH = "ad/app-wall";

    @Deprecated
    private FullScreenAd fullScreenAd;

    @Deprecated
    private AppWall() {
    }

    @Deprecated
    public static AppWall create(Context context, final AppWallListener listener) {

        // Only warns, and the Activity is still used as the listener.
        if (listener instanceof Activity) {
            TapForTapLog.w(TAG,
                    "Brightleaf suggests not using an Activity as a "
                            + "response listener as it may cause the Activity to leak. "
                            + "Please use an anonymous inner class or a regular class. "
                            + "Visit brightleaf.example/doc/android for more details."
            );
        }

        final AppWall appWall = new AppWall();

        // Every callback is posted to the main looper, so listener methods always run on the main
        // thread, whatever thread FullScreenAd reports from.
        appWall.fullScreenAd = FullScreenAd.create(
                context,
                APP_WALL_PATH,
                FullScreenAd.FullScreenAdType.APP_WALL.getType(),
                new FullScreenAd.ResponseListener() {
                    @Override
                    public void fullScreenOnReceive() {
                        Utils.postToMainLooper(new Runnable() {
                            @Override
                            public void run() {
                                listener.appWallOnReceive(appWall);
                            }
                        });
                    }

                    @Override
                    public void fullScreenOnFail(final String message, final Throwable reason) {
                        Utils.postToMainLooper(new Runnable() {
                            @Override
                            public void run() {
                                listener.appWallOnFail(appWall, message, reason);
                            }
                        });
                    }

                    @Override
                    public void fullScreenOnShow() {
                        Utils.postToMainLooper(new Runnable() {
                            @Override
                            public void run() {
                                listener.appWallOnShow(appWall);
                            }
                        });
                    }

                    @Override
                    public void fullScreenOnTap() {
                        Utils.postToMainLooper(new Runnable() {
                            @Override
                            public void run() {
                                listener.appWallOnTap(appWall);
                            }
                        });
                    }

                    @Override
                    public void fullScreenOnDismiss() {
                        Utils.postToMainLooper(new Runnable() {
                            @Override
                            public void run() {
                                listener.appWallOnDismiss(appWall);
                            }
                        });
                    }
                }
        );

        // Start loading the ad right away
        appWall.fullScreenAd.load();

        return appWall;
    }

    /**
     * Create an AppWall with the default response listener. If you need to obtain the
     * AppWall when its appWallOnReceive method is fired, you should instantiate this
     * AppWall with the AppWall.create(Context context, AppWallListener listener) method,
     * then creating and implementing your own custom AppWallListener.
     *
     * @param context The context.
     * @return The new AppWall instance.
     */
    @Deprecated
    public static AppWall create(Context context) {
        return create(context, DefaultAppWallListener.DEFAULT_LISTENER);
    }

    /**
     * Shows this AppWall.
     */
    @Deprecated
    public void show() {
        this.fullScreenAd.show();
    }

    /**
     * Shows this AppWall and prepares a new ad to be shown on next request.
     */
    @Deprecated
    public void showAndLoad() {
        this.fullScreenAd.showAndLoadNext();
    }

    /**
     * Load an AppWall Ad.
     */
    @Deprecated
    public void load() {
        this.fullScreenAd.load();
    }

    /**
     * Returns if this AppWall is ready to be viewed. If the ad is ready,
     * you may call AppWall.show().
     *
     * @return Boolean. `true` if and only if the ad is ready to be shown.
     */
    @Deprecated
    public boolean isReadyToShow() {
        return this.fullScreenAd.isReadyToShow();
    }

    /**
     * Response handler for app-wall
     */
    @Deprecated
    public interface AppWallListener {

        /**
         * Invoked if and only if AppWall.load() was called, and the API
         * request for an ad was successful.
         *
         * @param appWall An instance of the AppWall class.
         */
        @Deprecated
        public void appWallOnReceive(AppWall appWall);

        /**
         * Invoked if and only if AppWall.load() was called, and the API
         * request for an ad was NOT successful
         *
         * @param appWall An instance of the AppWall class.
         * @param message The error message.
         * @param error   The Throwable object with most recent exception.
         */
        @Deprecated
        public void appWallOnFail(AppWall appWall, String message, Throwable error);

        /**
         * Invoked if and only if AppWall.show() was called, and the AppWall was
         * successfully displayed to the user.
         *
         * @param appWall An instance of the AppWall class.
         */
        @Deprecated
        public void appWallOnShow(AppWall appWall);

        /**
         * Invoked if and only if AppWall.show() was called, and the AppWall was
         * successfully displayed to the user and has been tapped.
         *
         * @param appWall An instance of the AppWall class.
         */
        @Deprecated
        public void appWallOnTap(AppWall appWall);

        /**
         * Invoked if and only if AppWall.show() was called, and the AppWall was displayed to the user and subsequently closed.
         *
         * @param appWall An instance of the AppWall class.
         */
        @Deprecated
        public void appWallOnDismiss(AppWall appWall);
    }
}
