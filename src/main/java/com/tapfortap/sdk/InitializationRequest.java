/*
 * Sends a check-in API request and applies the reply to shared SDK state. On success it replaces
 * the preferred SDK lists of BreakAd, RewardAd and RescueAd, may turn the SDK off through
 * TapForTap.disableTapForTap, and then tells the caller's listener whether the reply flagged a
 * first run. Before the request goes out, onBeforeRequest initializes IdInfo with the stored
 * context. Each field is read in its own try block, so a missing or malformed field skips only
 * that step.
 */
package com.tapfortap.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class InitializationRequest extends ApiRequest {

    private static final String TAG = InitializationRequest.class.getName();

    private static final String INITIALIZE_PATH = "check-in";

    private final TapForTap.InitializationListener responseListener;

    private final Context context;

    static void start(Context context, TapForTap.InitializationListener listener) {
        submit(new InitializationRequest(context, listener));
    }

    private InitializationRequest(Context context, TapForTap.InitializationListener listener) {
        super(INITIALIZE_PATH);
        this.context = context;
        responseListener = listener;
    }

    @Override
    void onSuccess(JSONObject json) {
        // Separate try blocks keep a bad "break" array from also stopping the "achievement" and
        // "rescue" lists from updating.
        try {
            if (json.has("break")) {
                BreakAd.setPreferredSDKs(json.getJSONArray("break"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("achievement")) {
                RewardAd.setPreferredSDKs(json.getJSONArray("achievement"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("rescue")) {
                RescueAd.setPreferredSDKs(json.getJSONArray("rescue"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays false when "extra" or its "created" flag is missing; for a reply of {} the
        // listener gets onSuccess(false).
        boolean firstRun = false;
        try {
            firstRun = json.getJSONObject("extra").getBoolean("created");
        } catch (JSONException e) { }
        try {
            // Only a true "paused" value disables; false or a missing key leaves the current state
            // alone.
            boolean disableTapForTap = json.getJSONObject("extra").getBoolean("paused");
            if (disableTapForTap) {
                TapForTap.disableTapForTap();
            }
        } catch (JSONException e) { }
        // Runs last, so the listener sees the updated SDK lists and pause state.
        responseListener.onSuccess(firstRun);
    }

    @Override
    void onFailure(String msg, Throwable e) {
        responseListener.onFail(msg, e);
    }

    @Override
    boolean onBeforeRequest() {
        IdInfo.initialize(context);
        return true;
    }
}
