package com.purplebrain.adbuddiz.sdk.util;

import android.util.Log;

/**
 * Logs a caught failure with where it happened.
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void log(String where, Throwable throwable) {
        // Logged as an error under the same "AdBuddiz" tag as ErrorReporter's warnings.
        Log.e("AdBuddiz", where, throwable);
    }
}
