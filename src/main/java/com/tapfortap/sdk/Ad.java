/*
 * Wraps one ad response JSON object. It keeps the "refresh" value (60 when absent) and the local
 * time the object was built. Indexed getters read entries of the "ads" array. Some throw
 * JSONException on missing data, while the image_url, html, file_url, image_file_url and
 * orientation getters fall back to null or "portrait". putFileUrl and putImageFileUrl write into
 * the wrapped ad objects in place, so later getters and getAdAsString see the local paths.
 */
package com.tapfortap.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class Ad implements Serializable {

    private final JSONObject ads;
    private final Date timeDownloaded;
    /**
     * Read from "refresh" when present, otherwise 60.
     */
    private final long refresh;

    Ad(JSONObject json) throws JSONException {
        if (json.has("refresh")) {
            refresh = json.getLong("refresh");
        } else {
            refresh = 60;
        }
        ads = json;
        // Local time of construction, meaning when the response was parsed, not when the server
        // sent it.
        timeDownloaded = new Date();
    }

    int length() throws JSONException {
        // Throws JSONException when the response has no "ads" array.
        return ads.getJSONArray("ads").length();
    }

    String getAdsAsString() throws JSONException {
        return ads.getJSONArray("ads").toString();
    }

    String getAdAsString() {
        // The whole wrapped object, including any file URLs put in since construction.
        return ads.toString();
    }

    JSONObject getAd(int index) throws JSONException {
        return ads.getJSONArray("ads").getJSONObject(index);
    }

    Date getTimeDownloaded() {
        return timeDownloaded;
    }

    static long getTimeout() {
        // 1000 * 60 * 60 = 3,600,000 ms, one hour; it is the same for every response.
        return 1000 * 60 * 60;
    }

    long getRefreshRate() {
        return refresh;
    }

    String getUrl(int index) throws JSONException {
        return getAd(index).getString("url");
    }

    String getImageUrl(int index) {
        try {
            return getAd(index).getString("image_url");
        } catch (JSONException e) {
            return null;
        }
    }

    String getImpressionId(int index) throws JSONException {
        return getAd(index).getString("impression_id");
    }

    /**
     * Reads only the first ad; returns null when it has no "html".
     */
    String getHTML() {
        try {
            return getAd(0).getString("html");
        } catch (JSONException e) {
            return null;
        }
    }

    String getFileUrl(int index) {
        try {
            return getAd(index).getString("file_url");
        } catch (JSONException e) {
            return null;
        }
    }

    String getImageFileUrl(int index) {
        try {
            return getAd(index).getString("image_file_url");
        } catch (JSONException e) {
            return null;
        }
    }

    String getFirstUrl() throws JSONException {
        return this.getUrl(0);
    }

    void putFileUrl(int index, String fileUrl) throws JSONException {
        // Changes the JSON held by this object, so getFileUrl(index) returns this value
        // afterwards.
        getAd(index).put("file_url", fileUrl);
    }

    void putImageFileUrl(int index, String fileUrl) throws JSONException {
        getAd(index).put("image_file_url", fileUrl);
    }

    String getFirstImpressionId() throws JSONException {
        return this.getImpressionId(0);
    }
    String getFirstFileUrl() {
        return this.getFileUrl(0);
    }
    String getFirstImageFileUrl() {
        return this.getImageFileUrl(0);
    }
    String getOrientation() {
        try {
            return getAd(0).getString("orientation");
        } catch (JSONException e) {
            // Defaults to "portrait" when the first ad has no orientation.
            return "portrait";
        }
    }
    /**
     * Throws if any ad lacks "impression_id"; the list holds Strings in the same order as "ads".
     */
    List getImpressionIds() throws JSONException {
        List ids = new ArrayList();
        for (int i=0; i < ads.getJSONArray("ads").length(); i++) {
            ids.add(ads.getJSONArray("ads").getJSONObject(i).getString("impression_id"));
        }
        return ids;
    }
}
