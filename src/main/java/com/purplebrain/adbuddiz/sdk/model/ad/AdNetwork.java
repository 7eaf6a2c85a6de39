package com.purplebrain.adbuddiz.sdk.model.ad;

/**
 * The network an ad comes from; only AdBuddiz ads are counted.
 */
public enum AdNetwork {
    /**
     * The only constant; every AdItem's network is ADBUDDIZ or null.
     */
    ADBUDDIZ
}
