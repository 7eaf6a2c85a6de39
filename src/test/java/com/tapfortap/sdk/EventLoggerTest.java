/*
 * Checks that EventLogger holds events until ten are queued and then posts them in one request
 * with user and app details, and that loading a break interstitial requests the tracking pixel
 * with network and app parameters.
 */
package com.tapfortap.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarino.tvplayer.Device;
import com.quarino.tvplayer.StubRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StubRunner.class)
public class EventLoggerTest {

    @Test
    public void eventsAreSentInBatchesOfTenWithUserInfoAndTheTrackingPixel() throws Exception {
        AdSdkExample.initialize();
        UserInfo.setUserAccountId("account-for-events");
        for (int i = 1; i <= 9; i++) {
            EventLogger.logEvent("step", "event-" + i);
            Thread.sleep(2);
        }
        // Nine events stay queued; half a second is long enough to show none was sent.
        Thread.sleep(500);
        assertFalse(BannerTest.requests().contains("event-1"));
        EventLogger.logEvent(EventLogger.Category.IN_APP_PURCHASE, "event-10");
        assertTrue(Device.runUntil(() -> BannerTest.requests().contains("event-10")));
        String batch = BannerTest.requests().lines().filter(line -> line.contains("event-10")).findFirst().get();
        // Each name is followed by an escaped quote because the events travel as a JSON string
        // inside the batch; the quote also stops "event-1" matching inside "event-10".
        for (int i = 1; i <= 9; i++) assertTrue(batch.contains("event-" + i + "\\\""));
        assertTrue(batch.contains("In app purchase"));
        assertTrue(batch.contains("\"user_account_id\":\"account-for-events\""));
        assertTrue(batch.contains("\"formats\":[\"image\",\"html\",\"mraid\"]"));
        assertTrue(batch.contains("\"api_key\":\"example-api-key\""));

        // Loading a break interstitial triggers the pixel request listing the filling and
        // available networks.
        Interstitial.loadBreakInterstitial(org.robolectric.RuntimeEnvironment.getApplication(), AdSdkExample.interstitialListener("pixel"));
        assertTrue(Device.runUntil(() -> BannerTest.requests().contains("filling_network=tapfortap&available_networks=tapfortap")
                && BannerTest.requests().contains("&type=break&app=com.quarino.tvplayer&api_key=example-api-key")));
    }
}
