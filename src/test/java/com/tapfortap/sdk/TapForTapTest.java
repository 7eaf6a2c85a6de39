/*
 * Tests the SDK's check-in. The first test initializes through AdSdkExample and checks the
 * first-run message and each ad type's preferred network list. The second builds an
 * InitializationRequest by reflection and feeds it a paused response. It then checks that the
 * created flag reaches the listener, the SDK turns disabled, BreakAd's list is replaced and a
 * later ad request fails.
 */
package com.tapfortap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quarino.tvplayer.Device;
import com.quarino.tvplayer.StubRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(StubRunner.class)
public class TapForTapTest {

    @Before
    public void clear() {
        // Empties the recorded messages so one test's listener calls don't satisfy another's
        // assertions.
        AdSdkExample.told.clear();
    }

    @Test
    public void initializationChecksInAndStoresThePreferredNetworksPerAdContext() {
        Context context = AdSdkExample.initialize();
        assertTrue(TapForTap.isInitialized);
        assertTrue(AdSdkExample.told.contains("initialized (first run: true)"));
        assertEquals(Arrays.asList("tapfortap"), new BreakAd(context, null).getPreferredSDKs());
        assertEquals(Arrays.asList("adnetwork-x", "tapfortap"), new RescueAd(context, null).getPreferredSDKs());
        assertEquals(Arrays.asList("tapfortap"), new RewardAd(context, null).getPreferredSDKs());
    }

    @Test
    public void aPausedCheckInDisablesEveryLaterRequest() throws Exception {
        Constructor<InitializationRequest> constructor = InitializationRequest.class.getDeclaredConstructor(Context.class, TapForTap.InitializationListener.class);
        constructor.setAccessible(true);
        // One-element array, so the anonymous listener can write a result the test reads back.
        final boolean[] firstRun = {true};
        InitializationRequest checkIn = constructor.newInstance(RuntimeEnvironment.getApplication(), new TapForTap.InitializationListener() {
            public void onSuccess(boolean created) { firstRun[0] = created; }
            public void onFail(String message, Throwable throwable) { }
        });
        // Grabbed before the try so the finally block can reset this static flag.
        Field disabled = TapForTap.class.getDeclaredField("disabled");
        disabled.setAccessible(true);
        try {
            // Response sets BreakAd's list to "other", marks the run as not first and pauses the
            // SDK.
            checkIn.onSuccess(new JSONObject("{\"break\": [\"other\"], \"extra\": {\"created\": false, \"paused\": true}}"));
            assertEquals(false, firstRun[0]);
            assertTrue(TapForTap.isDisabled());
            assertEquals(Arrays.asList("other"), new BreakAd(RuntimeEnvironment.getApplication(), null).getPreferredSDKs());
            final String[] failure = {null};
            AdRequest.start("ad/interstitial", new java.util.HashMap(), new AdRequest.ResponseListener() {
                public void onSuccess(Ad ad) { failure[0] = "success"; }
                public void onFailure(String message, Throwable error) { failure[0] = message; }
            });
            // The request answers asynchronously, so the device loop runs until the failure
            // callback fires.
            assertTrue(Device.runUntil(() -> failure[0] != null));
            assertTrue(failure[0].endsWith("is disabled."));
        } finally {
            // Static state outlives the test, so a disabled SDK would break later tests.
            disabled.set(null, false);
            BreakAd.setPreferredSDKs(new org.json.JSONArray("[\"tapfortap\"]"));
        }
    }
}
