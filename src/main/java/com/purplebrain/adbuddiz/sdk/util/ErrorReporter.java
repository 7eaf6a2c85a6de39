package com.purplebrain.adbuddiz.sdk.util;

import android.util.Log;

/**
 * Reports failures for the ad service. The service behind it isn't here, so a report is recorded
 * in the log; reporting never throws.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String where, String details, Throwable throwable) {
        // Null details drops the colon part, and a null throwable logs the message alone.
        Log.w("AdBuddiz", "error report from " + where + (details == null ? "" : ": " + details), throwable);
    }
}
