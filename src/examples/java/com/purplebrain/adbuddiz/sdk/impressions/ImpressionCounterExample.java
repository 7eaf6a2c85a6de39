/*
 * Records impressions, caps them, trims the MRAID list and clears everything, all in the
 * application's own impression preferences. The example writes keys the way the SDK names them:
 * "A-" plus the ad key, and "MRAID". After each step, print lists every stored key with the length
 * of its JSON array, so the effect of recording, CleanTask and clearImpressions shows up as
 * changing counts.
 */
package com.purplebrain.adbuddiz.sdk.impressions;

import android.content.Context;
import android.content.SharedPreferences;

import com.purplebrain.adbuddiz.sdk.model.ad.AdItem;
import com.purplebrain.adbuddiz.sdk.model.ad.AdNetwork;
import com.quarino.tvplayer.StubRunner;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The impression counter's example: records impressions of a few ads (writing each new count back
 * as the SDK does), caps them with CleanTask, trims and reads the MRAID list, and clears it all,
 * printing the stored counts after each step.
 */
@RunWith(StubRunner.class)
public class ImpressionCounterExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences(ImpressionCounterHelper.IMPRESSION_COUNTER_PREFERENCE_ID, Context.MODE_PRIVATE);

        String[] shown = {"ad-a", "ad-b", "ad-b", "ad-c"};
        for (String key : shown) {
            JSONObject counts = ImpressionCounterHelper.recordImpression(context, new AdItem(AdNetwork.ADBUDDIZ, key));
            // An ad's array is written back only when recordImpression's result holds that ad's
            // key. Otherwise the stored entry is left as it was.
            if (counts.has(key)) ImpressionCounterHelper.writeArray(preferences, "A-" + key, counts.getJSONArray(key));
            print("after an impression of " + key, preferences);
        }
        JSONArray mraid = new JSONArray();
        // Seven MRAID timestamps from 1000 to 7000. With 5 kept, the list visibly shrinks from 7.
        for (long t = 1; t <= 7; t++) mraid.put(t * 1000);
        ImpressionCounterHelper.writeArray(preferences, "MRAID", mraid);
        print("with 7 MRAID impressions", preferences);

        // A cap of 2 on stored ad impressions and 5 MRAID impressions kept. ad-b, shown twice, is
        // already at the cap.
        new CleanTask(new CleanParams(context, 2, 5)).run();
        print("after CleanTask (cap 2, keep 5 MRAID)", preferences);
        System.out.println("  MRAID list: " + ImpressionCounterHelper.getMraidImpressions(context));

        ImpressionCounterHelper.clearImpressions(preferences);
        print("after clearImpressions", preferences);
    }

    private static void print(String step, SharedPreferences preferences) throws Exception {
        // A TreeMap sorts the keys, so every step prints them in the same order.
        Map<String, Integer> counts = new TreeMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Every stored value is parsed as JSON array text, so a value that isn't one makes
            // this throw.
            counts.put(entry.getKey(), new JSONArray(entry.getValue().toString()).length());
        }
        System.out.println(step + ": " + counts);
    }
}
