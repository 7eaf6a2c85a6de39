package com.tapfortap.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceInfo retrieves specific information about the client device
 * and can add it to JSON objects.
 */
class DeviceInfo {

    // Application context
    private static Context context = null;

    // Invariants
    private static String klass = null;
    /**
     * Cached on first read and never refreshed, so a later rotation is not reflected: "720x1280"
     * stays as first measured.
     */
    private static String resolution = null;
    private static String screenScale = null;

    private static final InfoHelpers.OneShotVariable country = new Country();
    private static final InfoHelpers.OneShotVariable timezone = new TimeZone();

    /**
     * Must run before any getter, since they all dereference context. Only the application context
     * is kept, so no Activity is held statically.
     */
    static void initialize(Context context) {
        DeviceInfo.context = context.getApplicationContext();
    }

    /**
     * Put device information into a JSON object
     */
    public static void addTo(JSONObject data) throws JSONException {
        // Country and timezone are written through their OneShotVariable helpers under the keys
        // "country" and "timezone".
        data.put("class", getKlass());
        country.addTo(data);
        data.put("language", Locale.getDefault().getLanguage());
        data.put("make", Build.MANUFACTURER);
        data.put("model", Build.MODEL);
        data.put("resolution", getResolution());
        data.put("screen_scale", getScreenScale());
        data.put("system", "Android");
        timezone.addTo(data);
        data.put("version", Build.VERSION.RELEASE);
    }

    /**
     * Returns the class of the client device.
     *
     * Returns "tablet" for tablets and "phone" for anything else.
     */
    private static String getKlass() {
        if (klass == null) {
            // Tablet needs a large or xlarge screen layout and at least Honeycomb; anything else
            // is a phone.
            boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
            boolean isXlarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
            boolean isAtLeastHoneycomb =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

            if ((isLarge || isXlarge) && isAtLeastHoneycomb) {
                klass = "tablet";
            } else {
                klass = "phone";
            }
        }
        return klass;
    }

    /**
     * Returns the current resolution of the client device.
     *
     * Returns a String of [w]x[h] where [w] is the width and [h] is the height
     */
    public static String getResolution() {
        if (resolution == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        }
        return resolution;
    }

    /**
     * Returns the current screen density of the client device.
     *
     * Returns a String containing the screen density.
     */
    private static String getScreenScale() {
        if (screenScale == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // Two decimals, e.g. density 1.5 gives "1.50". The decimal separator follows the
            // default locale.
            screenScale =  String.format("%1.2f", metrics.density);
        }
        return screenScale;
    }


    /**
     * Returns the orientation of the client device.
     *
     * @return
     * The orientation of the client device, as 'portrait' or 'landscape'
     */
    static String getOrientation() {
        String orientation;
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "landscape";
                break;

            case Configuration.ORIENTATION_PORTRAIT:
            // Undefined or any other orientation value is reported as portrait.
            default:
                orientation = "portrait";
                break;
        }
        return orientation;
    }

    static class Country extends InfoHelpers.OneShotVariable {

        Country() {
            super("country");
        }

        @Override
        protected String get() {
            return Locale.getDefault().getCountry();
        }

    }

    static class TimeZone extends InfoHelpers.OneShotVariable {

        TimeZone() {
            super("timezone");
        }

        @Override
        protected String get() {
            // Raw offset in minutes, ignoring daylight saving: UTC-5 is -18000000 ms / 60000 =
            // -300.
            return String.valueOf(java.util.TimeZone.getDefault().getRawOffset() / 60000);
        }

    }
}
