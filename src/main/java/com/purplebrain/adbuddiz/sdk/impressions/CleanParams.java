package com.purplebrain.adbuddiz.sdk.impressions;

import android.content.Context;

/**
 * What CleanTask works on: the context whose preferences hold the impressions, the cap on stored
 * ad impressions and how many MRAID impressions to keep.
 */
public final class CleanParams {

    final Context context;
    /**
     * CleanTask reads these package-private fields directly; nothing here checks them, so zero or
     * negative values pass through.
     */
    final int maxImpressions;
    final int keepCount;

    public CleanParams(Context context, int maxImpressions, int keepCount) {
        this.context = context;
        this.maxImpressions = maxImpressions;
        this.keepCount = keepCount;
    }
}
