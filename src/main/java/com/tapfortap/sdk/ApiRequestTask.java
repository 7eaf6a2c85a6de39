/*
 * Runs one ApiRequest on a background thread. It checks onBeforeRequest and the SDK disabled flag
 * first. It then builds a JSON POST with the common device, app and SDK fields plus
 * request-specific data, and sends it synchronously through OkHttp. The parsed response drives
 * onFailure or onSuccess, both called on this background thread. Assets in a successful response
 * are written before onSuccess runs.
 */
package com.tapfortap.sdk;

import android.os.AsyncTask;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ApiRequestTask extends AsyncTask<ApiRequest, Void, Void> {
    private static final String TAG = ApiRequestTask.class.getName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected Void doInBackground(ApiRequest... apiRequests) {
        // Only the first request passed in is handled.
        final ApiRequest apiRequest = apiRequests[0];

        // Returns silently, with no onFailure, when the request declines to run.
        if (!apiRequest.onBeforeRequest()) {
            return null;
        }

        if (TapForTap.isDisabled()) {
            TapForTapLog.e(TAG, "Brightleaf is disabled.");
            apiRequest.onFailure("Brightleaf is disabled.", new Exception("Brightleaf is disabled."));
            return null;
        } else {
            // A new OkHttpClient is built for each request.
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request;
            try {
                request = getPostRequest(apiRequest);
            } catch (Exception e) {
                TapForTapLog.e(TAG, "Failed to create post request.");
                apiRequest.onFailure("Failed to create post request.", e);
                return null;
            }

            Response response;
            try {
                // Blocking call, allowed here because doInBackground runs off the main thread.
                response = okHttpClient.newCall(request).execute();
            } catch (Exception e) {
                TapForTapLog.e(TAG, "Failed to execute post request.");
                apiRequest.onFailure("Failed to execute post request.", e);
                return null;
            }

            try {
                String responseString = response.body().string();
                JSONObject jsonResponse = new JSONObject(responseString);
                // A missing "status" throws and is reported below as "Failed to read response."
                // Any status other than "fail" counts as success.
                if (jsonResponse.getString("status").equals("fail")) {
                    TapForTapLog.e(TAG, "Failed to request ad. Server returned status:fail.");
                    apiRequest.onFailure("Failed to request ad.", null);
                } else {
                    // Reading "asset_version" here throws if it is missing, so the request fails
                    // before onSuccess.
                    if(jsonResponse.has("assets")){
                        AssetManager.writeAssets(jsonResponse.getString("asset_version"), jsonResponse.getJSONObject("assets"));
                    }
                    // An exception thrown from onSuccess is caught below and also reported through
                    // onFailure.
                    apiRequest.onSuccess(jsonResponse);
                }
            } catch (Exception e) {
                TapForTapLog.e(TAG, "Failed to read response.", e);
                apiRequest.onFailure("Failed to read response.", e);
            }
        }
        return null;
    }

    private Request getPostRequest(ApiRequest apiRequest) throws JSONException {
        JSONObject jsonPayload = createJSONPayload(apiRequest);
        // The subclass hook changes the payload in place; its return value is ignored.
        apiRequest.addTo(jsonPayload);

        RequestBody requestBody = RequestBody.create(JSON, jsonPayload.toString());

        return new Request.Builder()
                .url(apiRequest.getPath())
                .headers(getHeaders())
                .post(requestBody)
                .build();
    }

    private JSONObject createJSONPayload(ApiRequest apiRequest) throws JSONException {
        JSONObject payload = new JSONObject();

        if (TapForTap.isInTestMode()) {
            // "test" is sent only in test mode and is otherwise left out.
            payload.put("test", true);
        }

        payload.put("format", "json");
        payload.put("platform_id", "android");
        payload.put("api_key", TapForTap.getApiKey());
        payload.put("sdk_version", TapForTap.getVersion());
        payload.put("plugin", TapForTap.PLUGIN);
        payload.put("plugin_version", TapForTap.PLUGIN_VERSION);
        payload.put("bundle_id", IdInfo.getPackageName());

        String ver;
        try {
            ver = AssetManager.getVersion();
            payload.put("asset_version", ver);
        } catch (IOException e) {
            // An unreadable asset version is sent as an empty string rather than failing the
            // request.
            payload.put("asset_version", "");
        }

        payload.put("orientation", DeviceInfo.getOrientation());
        FormatsInfo.addTo(payload);

        JSONObject device = new JSONObject();
        IdInfo.addTo(device);
        DeviceInfo.addTo(device);
        UserInfo.addTo(device);
        payload.put("device", device);

        // AdRequest params are added after the common fields, so a param with the same name
        // replaces one. Other value types are dropped; for example {"zone": 5, "x": 1.5} sends
        // only zone.
        if(apiRequest instanceof AdRequest) {
            HashMap params = ((AdRequest)apiRequest).getParams();
            for(Object key: params.keySet()) {
                if(params.get(key) instanceof Integer) {
                    payload.put(key.toString(), ((Integer) params.get(key)).intValue());
                }
                if(params.get(key) instanceof String) {
                    payload.put(key.toString(), (String) params.get(key));
                }
            }
        }

        return payload;
    }

    private Headers getHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("X-TFT-API-Key", TapForTap.getApiKey());
        headersBuilder.add("X-TFT-Bundle", IdInfo.getPackageName());
        headersBuilder.add("X-TFT-Platform-Id", "android");
        headersBuilder.add("X-TFT-SDK", TapForTap.getVersion());
        // Plugin headers are sent only when a plugin other than "android" is set.
        if (TapForTap.PLUGIN != null && !TapForTap.PLUGIN.equals("android")) {
            headersBuilder.add("X-TFT-Plugin", TapForTap.PLUGIN);
            headersBuilder.add("X-TFT-Plugin-Version", TapForTap.PLUGIN_VERSION);
        }
        try {
            // Read again here on its own, separate from the payload's asset_version.
            String ver = AssetManager.getVersion();
            headersBuilder.add("X-TFT-Asset-Version", ver);
        } catch (IOException e) {
            headersBuilder.add("X-TFT-Asset-Version", "");
        }
        return headersBuilder.build();
    }
}
