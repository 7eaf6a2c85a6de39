package com.tapfortap.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server which creative formats this SDK can show.
 */
class FormatsInfo {

    private static final String[] FORMATS = {"image", "html", "mraid"};

    static void addTo(JSONObject payload) throws JSONException {
        JSONArray formats = new JSONArray();
        for (String format : FORMATS) {
            formats.put(format);
        }
        // Adds "formats": ["image","html","mraid"], replacing any existing formats key.
        payload.put("formats", formats);
    }
}
