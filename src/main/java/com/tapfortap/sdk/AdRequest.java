package com.tapfortap.sdk;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class AdRequest extends ApiRequest {
    private static final String TAG = AdRequest.class.getName();
    private final ResponseListener responseListener;
    /**
     * The initial empty map is always replaced by the constructor argument.
     */
    private HashMap params = new HashMap();

    private AdRequest(String path, HashMap params, ResponseListener listener) {
        super(path);
        this.params = params;
        this.responseListener = listener;
    }

    static void start(String path, HashMap params, ResponseListener listener) {
        TapForTapLog.d(TAG, "Starting a new AdRequest for path " + path + " and with params: " + params.keySet().toString());
        AdRequest adRequest = new AdRequest(path, params, listener);
        // Only the exact path "ad/banner" triggers the tracking pixel.
        if (path.equals("ad/banner")) {
            TrackingPixelTask trackingPixelTask = new TrackingPixelTask();
            trackingPixelTask.execute(trackingPixelTask.getTrackingPixelTaskParams("tapfortap", "tapfortap", "banner"));
        }
        ApiRequest.submit(adRequest);
    }

    public HashMap getParams() {
        // Read by ApiRequestTask.createJSONPayload, which sends only Integer and String values.
        return this.params;
    }

    @Override
    void onSuccess(JSONObject json) throws JSONException {
        Ad ad = new Ad(json);

        for (int i=0; i < ad.length(); i++) {
            if (ad.getImageUrl(i) != null) {
                try {
                    String imageFile = DiskCache.get(ad.getImageUrl(i));
                    // A null from the cache leaves that ad without image_file_url.
                    if (imageFile != null) {
                        ad.putImageFileUrl(i, "file://" + imageFile);
                    }
                } catch (IOException e) {
                    // Stops at the first image that fails, so the listener never gets the Ad, and
                    // the error passed is a new Exception rather than the IOException.
                    responseListener.onFailure("Could not get image: " + ad.getImageUrl(i), new Exception());
                    return;
                }
            }
        }

        responseListener.onSuccess(ad);
    }

    @Override
    void onFailure(String message, Throwable throwable) {
        responseListener.onFailure(message, throwable);
    }

    interface ResponseListener {

        void onSuccess(Ad ad);
        void onFailure(String message, Throwable error);
    }
}
