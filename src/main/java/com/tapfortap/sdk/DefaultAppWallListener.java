/*
 * Implements every AppWall.AppWallListener callback by writing one debug log line tagged with this
 * class's name, prefixing each message with the app wall's hashCode so that events from different
 * walls can be told apart. No callback changes any state.
 */
package com.tapfortap.sdk;

@Deprecated
public class DefaultAppWallListener implements AppWall.AppWallListener {

    @Deprecated
    private static final String TAG = DefaultAppWallListener.class.getName();

    /**
     * Single shared instance, so callers needing a fallback listener do not have to build their
     * own.
     */
    @Deprecated
    static final AppWall.AppWallListener DEFAULT_LISTENER = new DefaultAppWallListener();

    @Override
    @Deprecated
    public void appWallOnReceive(AppWall appWall) {
        TapForTapLog.d(TAG, appWall.hashCode() + ": appWallOnReceive.");
    }

    @Override
    @Deprecated
    public void appWallOnFail(AppWall appWall, String reason, Throwable throwable) {
        // The throwable goes to the logger together with the reason, so its stack trace is logged
        // too.
        TapForTapLog.d(TAG, appWall.hashCode() + ": appWallOnFail because: " + reason, throwable);
    }

    @Override
    @Deprecated
    public void appWallOnShow(AppWall appWall) {
        TapForTapLog.d(TAG, appWall.hashCode() + ": appWallOnShow.");
    }

    @Override
    @Deprecated
    public void appWallOnTap(AppWall appWall) {
        TapForTapLog.d(TAG, appWall.hashCode() + ": appWallOnTap.");
    }

    @Override
    @Deprecated
    public void appWallOnDismiss(AppWall appWall) {
        TapForTapLog.d(TAG, appWall.hashCode() + ": appWallOnDismiss.");
    }

}
