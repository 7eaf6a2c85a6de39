/*
 * Holds the API base URL and small URL helpers. BASE_URL is concatenated from static protocol,
 * domain, port and version fields. The two configure methods switch domain and port and rebuild
 * it, so getUriForPath reflects whichever was called last, with production values by default.
 * decodeUrl parses a query string into a map, and loadUrl hands web and store links to another
 * app.
 */
package com.tapfortap.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class URIUtils {
    private static final String TAG = URIUtils.class.getName();

    private static final String PROTOCOL = "https://";
    private static String DOMAIN = "api.mobile-ads.example";
    private static String PORT = "443";
    private static String API_VERSION = "v2";
    /**
     * The base ends in "/", so paths passed to getUriForPath should not start with one, since no
     * separator is added.
     */
    private static String BASE_URL = PROTOCOL + DOMAIN + ":" + PORT + "/" + API_VERSION + "/";

    private static boolean isDevelopment = false;

    static void configureForDevelopment() {
        TapForTapLog.v(TAG, "Configure for development");
        DOMAIN = "dev.mobile-ads.example";
        PORT = "4000";
        // BASE_URL must be rebuilt here because it was concatenated once at class load; changing
        // DOMAIN and PORT alone would not change it.
        BASE_URL = PROTOCOL + DOMAIN + ":" + PORT + "/" + API_VERSION + "/";
        isDevelopment = true;
        TapForTapLog.v(TAG, "Development Parameters = \n" + printParams());
    }

    static void configureForProduction() {
        TapForTapLog.v(TAG, "Configure for production");
        DOMAIN = "api.mobile-ads.example";
        PORT = "443";
        BASE_URL = PROTOCOL + DOMAIN + ":" + PORT + "/" + API_VERSION + "/";
        isDevelopment = false;
        TapForTapLog.v(TAG, "Production Parameters = \n" + printParams());
    }

    static String getUriForPath(String path) {
        return BASE_URL + path;
    }

    /**
     * Expects "&"-separated pairs with no leading "?"; e.g. "a=1&b&=x" gives a->"1" and b->"", and
     * drops the empty-key pair. An empty string gives an empty map, and a pair that fails to
     * decode is logged and skipped.
     */
    static Map decodeUrl(String url) {
        Map params = new HashMap();

        String[] pairs = TextUtils.split(url, "&");
        for (String pair : pairs) {
            // Only the first "=" splits, so "a=b=c" yields the value "b=c".
            String[] kv = pair.split("=", 2);
            try {
                String key = kv.length > 0 ? URLDecoder.decode(kv[0], "UTF-8") : "";
                String val = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                if (key.length() > 0) {
                    params.put(key, val);
                }
            } catch (Exception ex) {
                TapForTapLog.e(TAG, "Failed to decode key/value.", ex);
            }
        }
        return params;
    }

    /**
     * Store links (market scheme, or any URL containing play.google.com) and http or https links
     * both open through ACTION_VIEW; any other URL returns false without starting anything.
     */
    static boolean loadUrl(Context context, String url) {
        boolean success = true;

        if (url.startsWith("market://") || url.contains("play.google.com")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Builds the multi-line summary that the configure methods log.
     */
    private static String printParams() {
        String s = "";
        s += "Mode = " + (isDevelopment ? "development" : "production") + "\n";
        s += "Protocol = " + PROTOCOL + "\n";
        s += "Domain = " + DOMAIN + "\n";
        s += "Port = " + PORT + "\n";
        s += "API Version = " + API_VERSION + "\n";
        return s;
    }
}
