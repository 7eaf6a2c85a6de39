/*
 * Drives ImpressionCounterHelper and CleanTask against the real impression preferences. Ad
 * timestamps are written as JSON arrays under "A-" keys and MRAID timestamps under "MRAID". The
 * tests pin down recording, the grace period for repeats, trimming to the newest timestamps, and
 * the handling of broken stored values.
 */
package com.purplebrain.adbuddiz.sdk.impressions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.purplebrain.adbuddiz.sdk.model.ad.AdItem;
import com.purplebrain.adbuddiz.sdk.model.ad.AdNetwork;
import com.quarino.tvplayer.StubRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(StubRunner.class)
public class ImpressionCounterHelperTest {

    private Context context;
    private SharedPreferences preferences;

    @Before
    public void preferences() {
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences(ImpressionCounterHelper.IMPRESSION_COUNTER_PREFERENCE_ID, Context.MODE_PRIVATE);
    }

    /**
     * Writes the timestamps as a JSON array through the helper's own writer.
     */
    private void store(String key, long... timestamps) {
        JSONArray array = new JSONArray();
        for (long t : timestamps) array.put(t);
        ImpressionCounterHelper.writeArray(preferences, key, array);
    }

    @Test
    public void anImpressionIsRecordedCappedTrimmedAndCleared() throws Exception {
        JSONObject counts = ImpressionCounterHelper.recordImpression(context, new AdItem(AdNetwork.ADBUDDIZ, "ad-a"));
        assertEquals(1, counts.getJSONArray("ad-a").length());
        // Stores the timestamp just recorded under the A- key, so the clean below sees ad-a as the
        // newest entry.
        ImpressionCounterHelper.writeArray(preferences, "A-ad-a", counts.getJSONArray("ad-a"));
        store("A-ad-b", 10, 30);
        store("MRAID", 1, 2, 3, 4);
        // Expected results: of ad-a's current timestamp, 10 and 30, only the newest two stay, so
        // ad-b keeps [30]; MRAID is cut to its newest three.
        new CleanTask(new CleanParams(context, 2, 3)).run();
        assertEquals("[30]", preferences.getString("A-ad-b", null));
        assertTrue(preferences.contains("A-ad-a"));
        assertEquals("[2,3,4]", ImpressionCounterHelper.getMraidImpressions(context).toString());
        preferences.edit().putString("other", "kept").commit();
        ImpressionCounterHelper.clearImpressions(preferences);
        // Only the unrelated key "other" is left after clearing.
        assertEquals(1, preferences.getAll().size());
    }

    @Test
    public void aRepeatWithinTheGracePeriodIsNotCountedButAnotherAdIs() throws Exception {
        // A repeat one second after the last one is not counted again, while a different ad is
        // counted. Eleven seconds later, ad-a gets a second entry, and an ad with no network is
        // not recorded.
        store("A-ad-a", System.currentTimeMillis() - 1000);
        assertEquals(1, ImpressionCounterHelper.recordImpression(context, new AdItem(AdNetwork.ADBUDDIZ, "ad-a")).getJSONArray("ad-a").length());
        assertEquals(1, ImpressionCounterHelper.recordImpression(context, new AdItem(AdNetwork.ADBUDDIZ, "ad-b")).getJSONArray("ad-b").length());
        store("A-ad-a", System.currentTimeMillis() - 11000);
        assertEquals(2, ImpressionCounterHelper.recordImpression(context, new AdItem(AdNetwork.ADBUDDIZ, "ad-a")).getJSONArray("ad-a").length());
        assertFalse(ImpressionCounterHelper.recordImpression(context, new AdItem(null, "ad-c")).has("ad-c"));
    }

    @Test
    public void theCapDropsTheOldestTimestampsAcrossAds() {
        store("A-ad-a", 5, 40);
        store("A-ad-b", 10);
        store("A-ad-c", 20, 30);
        // Five timestamps across three ads with a cap of 2 keep 40 and 30; ad-b loses its only
        // timestamp, and its key is removed.
        new CleanTask(new CleanParams(context, 2, 10)).run();
        assertFalse(preferences.contains("A-ad-b"));
        assertEquals("[40]", preferences.getString("A-ad-a", null));
        assertEquals("[30]", preferences.getString("A-ad-c", null));
    }

    @Test
    public void malformedStoredValuesAreSkippedOrReset() {
        preferences.edit().putString("A-broken", "not json").putString("MRAID", "[1,\"x\",3]").commit();
        store("A-ad-a", 1, 2);
        // Unparsable ad values are left as they are, while an MRAID array holding a non-number is
        // reset to empty.
        new CleanTask(new CleanParams(context, 1, 2)).run();
        assertEquals("[2]", preferences.getString("A-ad-a", null));
        assertEquals("not json", preferences.getString("A-broken", null));
        assertEquals("[]", preferences.getString("MRAID", null));
        new CleanTask(new CleanParams(null, 1, 1)).run(); // reported, never thrown
    }
}
