/*
 * Ad manager for the rescue context, whose SDK order comes from a class-wide list that the
 * check-in reply replaces through setPreferredSDKs.
 */
package com.tapfortap.sdk;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RescueAd extends GenericAd {

    private static ArrayList preferredSDKs = new ArrayList();

    public RescueAd(Context context, Interstitial.ProviderListener listener) {
        super(context, listener);
        this.listener = listener;
        // Each instance gets its own copy of the list as it stands now; a later setPreferredSDKs
        // only affects ads created afterward.
        this.availableAdSDKs = (ArrayList) preferredSDKs.clone();
    }

    protected String getAdType() {
        return "rescue";
    }

    public static void setPreferredSDKs(JSONArray json) throws JSONException {
        // A fresh list replaces the old one instead of clearing it, so copies already taken stay
        // as they were.
        preferredSDKs = new ArrayList();
        for (int i = 0; i < json.length(); i++) {
            preferredSDKs.add(json.getString(i));
        }
    }

    protected ArrayList getPreferredSDKs() {
        return preferredSDKs;
    }
}
