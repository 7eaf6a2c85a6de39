package com.tapfortap.sdk;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * BreakAd class is the specific class for the break format.
 */
public class BreakAd extends GenericAd {

    /**
     * List of SDKs in order of preference to display interstitials from.
     */
    private static ArrayList preferredSDKs = new ArrayList();

    /** 
     * Construct a new BreakAd for use in an Interstitial.
     * 
     * @param context An instance of the Interstitial's Activity.
     * @param interstitialListener The listener that is told about the ad's events.
     */
    public BreakAd(Context context, final Interstitial.ProviderListener interstitialListener) {
        super(context, interstitialListener);

        this.listener = interstitialListener;
        // Each ad gets its own copy, so changes to availableAdSDKs leave the shared list alone.
        // Later setPreferredSDKs calls do not reach existing ads.
        this.availableAdSDKs = (ArrayList)preferredSDKs.clone();
    }

    protected String getAdType() {
        return "break";
    }

    /**
     * Set multiple preferred SDK IDs.
     * 
     * @param order
     *            The list of SDK IDs.
     * @throws JSONException if an entry cannot be read as a string
     */
    public static void setPreferredSDKs(JSONArray order) throws JSONException {
        // Replaces the list rather than appending. If getString throws partway, the entries read
        // so far are kept.
        preferredSDKs = new ArrayList();

        for (int i = 0; i < order.length(); i++) {
            preferredSDKs.add(order.getString(i));
        }
    }

    /**
     * Returns the shared static list, not this ad's copy.
     */
    protected ArrayList getPreferredSDKs() {
        return preferredSDKs;
    }
}
