/*
 * Caps the number of stored per-ad impression timestamps and then trims the MRAID list. It loads
 * every "A-" prefixed array through ImpressionCounterHelper.loadImpressionMap and adds up their
 * lengths. While the total is above params.maxImpressions it removes the single oldest timestamp
 * across all ads, writing each change back to preferences. Finally it keeps only the newest
 * params.keepCount MRAID entries. Any Throwable is reported and logged instead of escaping the
 * runnable.
 */
package com.purplebrain.adbuddiz.sdk.impressions;

import android.content.Context;
import android.content.SharedPreferences;

import com.purplebrain.adbuddiz.sdk.util.ErrorReporter;
import com.purplebrain.adbuddiz.sdk.util.ExceptionLogger;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class CleanTask implements Runnable {

    /**
     * Read once at the start of run for the context, maxImpressions and keepCount.
     */
    final CleanParams params;

    public CleanTask(CleanParams params) {
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            Context context = this.params.context;
            int maxImpressions = this.params.maxImpressions;
            // Clean AdBuddiz impressions
            SharedPreferences impressionCounterPreferences =
                    context.getSharedPreferences(ImpressionCounterHelper.IMPRESSION_COUNTER_PREFERENCE_ID, Context.MODE_PRIVATE);

            Map json_map = ImpressionCounterHelper.loadImpressionMap(impressionCounterPreferences);

            // Total timestamps across all ads, so the cap applies to the whole store and not to
            // each ad.
            int count = 0;
            for (Map.Entry entry: (Set<Map.Entry>) json_map.entrySet()) {
                count += ((JSONArray) entry.getValue()).length();
            }

            if (count > maxImpressions) {
                // Each pass removes at most one timestamp, and count drops by one even if the pass
                // found nothing or hit bad JSON, so the loop runs exactly count - maxImpressions
                // times. Example: a=[100,300], b=[200], maxImpressions 2 gives count 3 and one
                // pass, which drops 100 and leaves a=[300].
                while (count > maxImpressions) {
                    long earliestImpression = Long.MAX_VALUE;
                    Map.Entry oldestEntry = null;

                    try {
                        for (Map.Entry entry: (Set<Map.Entry>) json_map.entrySet()) {
                            // Only index 0 is compared, which relies on each array being in
                            // ascending time order; recordImpression appends the current time at
                            // the end. Empty arrays are skipped.
                            if (((JSONArray)entry.getValue()).length() > 0 && ((JSONArray) entry.getValue()).getLong(0) < earliestImpression) {
                                oldestEntry = entry;
                                earliestImpression = ((JSONArray) entry.getValue()).getLong(0);
                            }
                        }

                        if (oldestEntry != null){

                            String key = (String)oldestEntry.getKey();

                            // When the last timestamp goes, the preference key and the map entry
                            // are both deleted, so the ad no longer counts in later passes.
                            if (((JSONArray) oldestEntry.getValue()).length() == 1){
                                SharedPreferences.Editor editor = impressionCounterPreferences.edit();
                                editor.remove("A-" + key);
                                editor.commit();
                                json_map.remove(key);
                            } else {
                                // Copies elements 1..n-1 into a new array, which drops the oldest
                                // timestamp.
                                JSONArray array = new JSONArray();
                                for (int i = 1; i < ((JSONArray)oldestEntry.getValue()).length(); i++){
                                    array.put(((JSONArray) oldestEntry.getValue()).getLong(i));
                                }

                                ImpressionCounterHelper.writeArray(impressionCounterPreferences,"A-" + key, array);
                                // Keeps the in-memory map in step with preferences so the next
                                // pass sees the shortened array.
                                oldestEntry.setValue(array);
                            }
                        }
                    } catch (JSONException e) {
                        // malformed data only skips this round
                    }
                    --count;
                }
            }

            // Clean MRAID impressions
            ImpressionCounterHelper.trimMraidImpressions(this.params.context, this.params.keepCount);
        } catch (Throwable t) {
            ErrorReporter.report("ABImpressionCounterHelper#AsyncCleanTask.execute", null, t);
            ExceptionLogger.log("ABImpressionCounterHelper#AsyncCleanTask.execute()", t);
        }
    }
}
