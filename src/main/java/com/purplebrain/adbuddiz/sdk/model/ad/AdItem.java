package com.purplebrain.adbuddiz.sdk.model.ad;

/**
 * One ad: its network and its key, under which its impressions are counted.
 */
public final class AdItem {

    private final AdNetwork network;
    /**
     * Both fields are final and unchecked, so a null network or key is kept as given.
     */
    private final String key;

    public AdItem(AdNetwork network, String key) {
        this.network = network;
        this.key = key;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public String getKey() {
        return key;
    }
}
