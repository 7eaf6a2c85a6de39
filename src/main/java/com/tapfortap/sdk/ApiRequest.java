/*
 * Base type for a server call. It holds the resolved URL and offers two overridable hooks: addTo
 * extends the payload, and onBeforeRequest can cancel the send. Subclasses must handle onSuccess
 * and onFailure. submit posts to the main looper and starts an ApiRequestTask there.
 */
package com.tapfortap.sdk;

import android.os.AsyncTask;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ApiRequest {
    private final String path;

    static void submit(final ApiRequest apiRequest) {
        Utils.postToMainLooper(new Runnable() {
            @Override
            public void run() {
                // THREAD_POOL_EXECUTOR lets requests run concurrently instead of queuing on
                // AsyncTask's default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    new ApiRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiRequest);
                } else {
                    new ApiRequestTask().execute(apiRequest);
                }
            }
        });
    }

    ApiRequest(String path) {
        // Stores the full URL from URIUtils, not the bare path passed in.
        this.path = URIUtils.getUriForPath(path);
    }

    String getPath() {
        return this.path;
    }

    JSONObject addTo(JSONObject jsonObject) throws JSONException {
        return jsonObject;
    }

    /**
     * Returning false makes ApiRequestTask drop the request with no callback.
     */
    boolean onBeforeRequest() {
        return true;
    }

    abstract void onSuccess(JSONObject json) throws JSONException;

    abstract void onFailure(String message, Throwable throwable);
}
