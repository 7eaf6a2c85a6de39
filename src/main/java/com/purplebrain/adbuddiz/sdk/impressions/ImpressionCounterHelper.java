/*
 * Keeps ad impression timestamps in one private SharedPreferences file. Each ad's times are stored
 * as a JSON array string under "A-" plus the ad key, and a separate MRAID list is stored under its
 * own key. loadImpressionMap turns the "A-" keys into a map of bare ad keys to arrays.
 * recordImpression and CleanTask both work from that map. recordImpression adds a new timestamp
 * only to the object it returns and writes nothing to preferences. readArray and writeArray handle
 * the string round trip for any single key.
 */
package com.purplebrain.adbuddiz.sdk.impressions;

import android.content.Context;
import android.content.SharedPreferences;

import com.purplebrain.adbuddiz.sdk.model.ad.AdItem;
import com.purplebrain.adbuddiz.sdk.model.ad.AdNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for maintaining and cleaning impressions count.
 */
public final class ImpressionCounterHelper {

    /**
     * Preferences file name, shared with CleanTask.
     */
    static final String IMPRESSION_COUNTER_PREFERENCE_ID = "ABZ-impr";

    /**
     * Ten seconds in milliseconds: a repeat impression of the same ad within this window is not
     * recorded.
     */
    private static final long MRAID_IMPRESSION_GRACE_PERIOD = 10 * 1000;

    private static final String MRAID_KEY = "MRAID";

    public static JSONArray getMraidImpressions(final Context context) {
        SharedPreferences impressionCounterPreferences =
                context.getSharedPreferences(IMPRESSION_COUNTER_PREFERENCE_ID, Context.MODE_PRIVATE);
        return readArray(impressionCounterPreferences, MRAID_KEY);
    }

    public static JSONArray readArray(SharedPreferences preferences, String key) {
        // The "[]" default makes a missing key parse as an empty array.
        String value = preferences.getString(key, "[]");
        JSONArray array;
        try {
            array = new JSONArray(value);
        } catch (JSONException e) {
            // A stored value that is not a JSON array is treated as empty and is not rewritten
            // here.
            array = new JSONArray();
        }
        return array;
    }

    public static JSONObject recordImpression(Context context, AdItem ad) throws JSONException {
        JSONObject json = new JSONObject();
        SharedPreferences impressionCounterPreferences =
                context.getSharedPreferences(IMPRESSION_COUNTER_PREFERENCE_ID, Context.MODE_PRIVATE);

        Map json_map = loadImpressionMap(impressionCounterPreferences);

        // Potentially record AdBuddiz impression
        if (ad != null && ad.getNetwork() == AdNetwork.ADBUDDIZ) {
            // Exclude AdBuddiz impression if the most recent impression
            // was recorded shortly before for the same ad
            String mostRecentRecordedAdKey = findMostRecentAdKey(json_map);
            // Skips recording when the newest impression of all belongs to this same ad and is
            // within the grace period. Example: the last timestamp is 4 s old for key X, so ad X
            // is skipped and ad Y is recorded.
            if (mostRecentRecordedAdKey == null || !mostRecentRecordedAdKey.equals(ad.getKey())) {
                JSONArray array = (JSONArray) json_map.get(ad.getKey());
                if (array == null) {
                    // Puts the new array into the map so the copy loop below includes it.
                    json_map.put(ad.getKey(), (array = new JSONArray()));
                }
                // Appending at the end keeps ascending order, which CleanTask relies on when it
                // reads index 0 as the oldest.
                array.put(System.currentTimeMillis());
            }
        }

        // Returns every ad's arrays, not only the one just updated.
        for (Map.Entry entry : (Set<Map.Entry>) json_map.entrySet()) {
            json.put((String) entry.getKey(), entry.getValue());
        }

        return json;
    }

    /**
     * @param jsonMap
     *            - Ad keys mapped to arrays of impression timestamps
     * @return Most recent ad key in {@code jsonMap}, or null if its latest
     *         impression is older than the grace period
     * @throws JSONException
     *             Thrown if an error occurred while reading the impression
     *             timestamps
     */
    private static String findMostRecentAdKey(Map jsonMap) throws JSONException {
        String retVal = null;
        // Starting at 0 means an empty map leaves now - 0 above the grace period, so null is
        // returned.
        long highestKnownRecentImpression = 0;

        for (Map.Entry entry : (Set<Map.Entry>) jsonMap.entrySet()) {
            String key = (String) entry.getKey();
            JSONArray array = (JSONArray) entry.getValue();
            for (int i = 0; i < array.length(); i++) {
                // Scans every element, not only the last one. The strict > keeps the first key
                // seen when two times are equal.
                if (array.getLong(i) > highestKnownRecentImpression) {
                    retVal = key;
                    highestKnownRecentImpression = array.getLong(i);
                }
            }
        }

        // Example: now=20000 and newest=12000 gives 8000 ≤ 10000, so the key is kept; at now=23000
        // the gap is 11000 and the result is null.
        if ((System.currentTimeMillis() - highestKnownRecentImpression) > MRAID_IMPRESSION_GRACE_PERIOD) {
            retVal = null;
        }
        return retVal;
    }

    static void trimMraidImpressions(Context context, int keepCount) {
        SharedPreferences impressionCounterPreferences =
                context.getSharedPreferences(IMPRESSION_COUNTER_PREFERENCE_ID, Context.MODE_PRIVATE);
        try {
            JSONArray array = readArray(impressionCounterPreferences, MRAID_KEY);
            if (array.length() > keepCount){
                JSONArray new_array = new JSONArray();
                // Keeps the last keepCount entries. Example: length 5 and keepCount 2 copies
                // indices 3 and 4.
                for (int i = array.length() - keepCount; i < array.length(); i++){
                    new_array.put(array.getLong(i));
                }
                writeArray(impressionCounterPreferences, MRAID_KEY, new_array);
            }
        } catch (JSONException e) {
            // malformed MRAID impressions, reset them
            writeArray(impressionCounterPreferences, MRAID_KEY, new JSONArray());
        }
    }

    public static void clearImpressions(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()){
            // Removes only impression keys; other keys in the same file stay.
            if (entry.getKey().startsWith("A-") || entry.getKey().equals(MRAID_KEY)){
                editor.remove(entry.getKey());
            }
        }
        // A single synchronous commit applies all removals together.
        editor.commit();
    }

    public static void writeArray(SharedPreferences preferences, String key, JSONArray array) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, array.toString());
        // commit writes synchronously, so the next read of this key sees the new array.
        editor.commit();
    }

    static Map loadImpressionMap(SharedPreferences preferences) {
        Map map = new HashMap();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()){
            try {
                // Strips the two-character "A-" prefix so map keys are bare ad keys; writers add
                // the prefix back. Values are parsed from toString(), and any that fail to parse
                // are skipped.
                if (entry.getKey().startsWith("A-")){
                    map.put(entry.getKey().substring(2), new JSONArray(entry.getValue().toString()));
                }
            } catch (JSONException e) {
                // skip entries that are not valid JSON arrays
            }
        }

        return map;
    }
}
