/*
 * Reports a tap on an ad to the API path "tap/<adId>", sending the tap position as a "coordinates"
 * string; the reply is only logged.
 */
package com.tapfortap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class TapRequest extends ApiRequest {

    private static final String TAG = TapRequest.class.getName();

    private static final String CLICK_PATH = "tap";

    private final String coordinates;

    private TapRequest(String adId, String coordinates) {
        super(CLICK_PATH + "/" + adId);
        this.coordinates = coordinates;
    }

    /**
     * Adds the coordinates field to the JSON it is given and returns that same object.
     */
    protected JSONObject addTo(JSONObject json) throws JSONException {
        json.put("coordinates", coordinates);
        return json;
    }

    static void start(String adId, float x, float y) {
        // Floats join with a comma; for example x = 12.5 and y = 40.0 give "12.5,40.0".
        String coordinates = x + "," + y;
        submit(new TapRequest(adId, coordinates));
    }

    void onSuccess(JSONObject json) {
        TapForTapLog.d(TAG, "Successfully logged the tap.");
    }

    void onFailure(String msg, Throwable e) {
        TapForTapLog.d(TAG, "Failed to log the tap: " + msg);
    }

}
