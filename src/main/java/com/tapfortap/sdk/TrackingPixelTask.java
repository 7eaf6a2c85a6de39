/*
 * Sends one tracking pixel request off the main thread. A caller builds a TrackingPixelTaskParams,
 * which reads SDK, app and device values when it is constructed. doInBackground turns those values
 * into a query string, appends it to the params' base url and performs a blocking GET with OkHttp.
 * It returns either the response body or "fail", and onPostExecute logs that result on the UI
 * thread. The static session_depth counter is shared by every task in the process and moves
 * forward each time a query string is built.
 */
package com.tapfortap.sdk;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class TrackingPixelTask extends AsyncTask<TrackingPixelTask.TrackingPixelTaskParams, Void, String> {
    /**
     * Process-wide counter starting at 1, so the first request built sends session_depth=1, the
     * next sends 2, and so on across all task instances.
     */
    private static int session_depth = 1;

    /**
     * Only the first argument is used; the request URL is its base url, which already ends in "?",
     * followed directly by the built query string.
     */
    protected String doInBackground(TrackingPixelTaskParams... p) {
        String params = getParams(p[0]);

        TapForTapLog.d("TrackingPixelTask", "Executing TrackingPixelTask! Params: " + params);
        // The literal "fail" is what the caller and onPostExecute receive when building or
        // executing the request throws.
        String response = "fail";
        try {
            response = getUrl(p[0].url + params);
        } catch (Exception e) {
            TapForTapLog.d("TrackingPixelTask", "Failed to execute TrackingPixelTask! Reason: " + e.getMessage());
        }
        return response;
    }

    protected void onPostExecute(String result) {
        TapForTapLog.d("TrackingPixelTask", "Finished requesting pixel. Result: " + result);
    }


    /**
     * Field values are concatenated as they stand, so a null field appears as the text "null" in
     * the query.
     */
    private String getParams(TrackingPixelTaskParams p) {

        String requestParams = "sdk_version=" + p.sdk_version;
        requestParams += "&filling_network=" + p.fillingNetwork;
        requestParams += "&available_networks=" + p.availableNetworks;
        requestParams += "&timestamp=" + p.timestamp;
        requestParams += "&device_id_type=" + p.device_id_type;
        requestParams += "&device_id=" + p.device_id;
        requestParams += "&type=" + p.type;
        requestParams += "&app=" + p.app;
        requestParams += "&api_key=" + p.apiKey;
        requestParams += "&platform=" + p.platform;
        requestParams += "&plugin=" + p.plugin;
        requestParams += "&plugin_version=" + p.plugin_version;
        // Post-increment: this request carries the current depth and the counter moves on, e.g. 3
        // is sent here and the next call sends 4.
        requestParams += "&session_depth=" + session_depth++;

        return requestParams;
    }

    /**
     * execute() blocks until the response arrives, which is why this is only called from
     * doInBackground; the body is returned whatever the HTTP status code.
     */
    private String getUrl(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        com.squareup.okhttp.Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * The params type is an inner class and needs an enclosing task instance, which this method
     * supplies.
     */
    public TrackingPixelTaskParams getTrackingPixelTaskParams(String fillingNetwork, String availableNetworks, String type){
        return new TrackingPixelTaskParams(fillingNetwork, availableNetworks, type);
    }

    /**
     * All fields except the three constructor arguments come from global SDK state, and timestamp
     * is taken at construction, not when the request is sent.
     */
    public class TrackingPixelTaskParams {
        String sdk_version;
        String apiKey;
        String fillingNetwork;
        String availableNetworks;
        String type;
        String timestamp;
        String app;
        String url;
        String platform;
        String plugin;
        String plugin_version;
        String device_id_type;
        String device_id;

        public TrackingPixelTaskParams(String filler, String available, String type) {
            this.sdk_version = TapForTap.getVersion();
            this.apiKey = TapForTap.getApiKey();
            this.fillingNetwork = filler;
            this.availableNetworks = available;
            this.type = type;
            this.timestamp = Long.toString(System.currentTimeMillis());
            this.app = IdInfo.getPackageName();
            this.url = "https://tracker.pixel-service.example/sdk?";
            this.platform = "android";
            this.plugin = TapForTap.PLUGIN;
            this.plugin_version = TapForTap.PLUGIN_VERSION;
            // androidIdType must be non-null here; when it is "random" the MAC address is sent
            // with type "mac", otherwise the Android id and its own type are sent.
            if (IdInfo.androidIdType.equals("random")) {
                this.device_id_type = "mac";
                this.device_id = IdInfo.macAddress;
            }
            else {
                this.device_id_type = IdInfo.androidIdType;
                this.device_id = IdInfo.androidId;
            }
        }
    }
}
