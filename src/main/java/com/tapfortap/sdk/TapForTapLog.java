/*
 * Forwards each level to the matching android.util.Log method with the same tag and message; only
 * the debug and error levels also take a Throwable.
 */
package com.tapfortap.sdk;

import android.util.Log;

/**
 * The SDK's log calls, handed on to Android's Log.
 */
class TapForTapLog {

    static void d(String tag, String message) { Log.d(tag, message); }
    static void d(String tag, String message, Throwable throwable) { Log.d(tag, message, throwable); }
    static void e(String tag, String message) { Log.e(tag, message); }
    static void e(String tag, String message, Throwable throwable) { Log.e(tag, message, throwable); }
    static void i(String tag, String message) { Log.i(tag, message); }
    static void v(String tag, String message) { Log.v(tag, message); }
    static void w(String tag, String message) { Log.w(tag, message); }
}
