/*
 * Ad manager for the achievement context, whose SDK order comes from a class-wide list that the
 * check-in reply's "achievement" array replaces.
 */
package com.tapfortap.sdk;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RewardAd extends GenericAd {

    private static ArrayList preferredSDKs = new ArrayList();

    public RewardAd(Context context, Interstitial.ProviderListener listener) {
        super(context, listener);
        this.listener = listener;
        // The copy fixes this instance's list at creation; later setPreferredSDKs calls leave it
        // unchanged.
        this.availableAdSDKs = (ArrayList) preferredSDKs.clone();
    }

    protected String getAdType() {
        return "achievement";
    }

    public static void setPreferredSDKs(JSONArray json) throws JSONException {
        // A new list replaces the old one rather than clearing it, so existing copies are not
        // affected.
        preferredSDKs = new ArrayList();
        for (int i = 0; i < json.length(); i++) {
            preferredSDKs.add(json.getString(i));
        }
    }

    protected ArrayList getPreferredSDKs() {
        return preferredSDKs;
    }
}
