/*
 * Covers full-screen ads: break, rescue and achievement interstitials, the app wall, the case
 * where no network fills, and expiry. The before method initializes the SDK through AdSdkExample
 * and clears the shared told log both before and after, so only events from the test body remain.
 * Listeners append "name: event" strings to told and showAndDismiss drives an ad through show and
 * dismiss, so a list of expected strings checks both which callbacks ran and their order.
 */
package com.tapfortap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quarino.tvplayer.Device;
import com.quarino.tvplayer.StubRunner;

import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(StubRunner.class)
public class InterstitialTest {

    private Activity activity;

    @Before
    public void initialize() {
        AdSdkExample.told.clear();
        activity = AdSdkExample.initialize();
        // Cleared again after initialize so anything logged while initializing is dropped.
        AdSdkExample.told.clear();
    }

    @Test
    public void breakRescueAndAchievementLoadShowAndDismissTellingTheListener() throws Exception {
        assertTrue(AdSdkExample.showAndDismiss(Interstitial.loadBreakInterstitial(activity, AdSdkExample.interstitialListener("break")), "break"));
        assertEquals(Arrays.asList("break: received", "break: shown", "break: dismissed"), AdSdkExample.told);
        assertTrue(AdSdkExample.showAndDismiss(Interstitial.loadRescueInterstitial(activity, "t", "b", "e", "r", new URL("https://advertiser.example/r.png"), "o",
                AdSdkExample.interstitialListener("rescue")), "rescue"));
        // The rescue request lists another network ahead of this SDK and sends the rescue fields
        // as JSON.
        assertTrue(BannerTest.requests().contains("filling_network=tapfortap&available_networks=adnetwork-x,tapfortap"));
        assertTrue(BannerTest.requests().contains("\"rescueTitle\":\"t\""));
        assertTrue(AdSdkExample.showAndDismiss(Interstitial.loadAchievementInterstitial(activity, "a", "r", new URL("https://advertiser.example/a.png"),
                AdSdkExample.interstitialListener("achievement")), "achievement"));
    }

    @Test
    public void withNoProviderLeftTheListenerIsToldOfTheFailure() throws Exception {
        // With only other networks preferred nothing can fill, so the failure is already in told
        // when the load returns.
        BreakAd.setPreferredSDKs(new org.json.JSONArray("[\"adnetwork-x\", \"adnetwork-y\"]"));
        try {
            Interstitial interstitial = Interstitial.loadBreakInterstitial(activity, AdSdkExample.interstitialListener("break"));
            assertEquals(Arrays.asList("break: failed: No ad network returned an ad"), AdSdkExample.told);
            assertFalse(interstitial.isReadyToShow());
        } finally {
            // Restored in finally because the preference persists and later tests need this SDK
            // preferred.
            BreakAd.setPreferredSDKs(new org.json.JSONArray("[\"tapfortap\"]"));
        }
    }

    @Test
    public void theAppWallShowsItsTemplateReportsATapOnceThroughARotationAndIsDismissed() throws Exception {
        AppWall wall = AppWall.create(activity, new AppWall.AppWallListener() {
            public void appWallOnReceive(AppWall w) { AdSdkExample.tell("received"); }
            public void appWallOnFail(AppWall w, String message, Throwable error) { AdSdkExample.tell("failed"); }
            public void appWallOnShow(AppWall w) { AdSdkExample.tell("shown"); }
            public void appWallOnTap(AppWall w) { AdSdkExample.tell("tapped"); }
            public void appWallOnDismiss(AppWall w) { AdSdkExample.tell("dismissed"); }
        });
        assertTrue(Device.runUntil(wall::isReadyToShow));
        wall.show();
        // another app's broadcast with the same action and no extras
        activity.sendBroadcast(new Intent(FullScreenAd.FULL_SCREEN_AD_EVENT_FILTER));
        // Builds the ad activity from the intent that show started.
        ActivityController<TemplatedFullScreenAdActivity> controller = Robolectric.buildActivity(TemplatedFullScreenAdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        FullScreenAdActivity ad = controller.get();
        assertTrue(shadowOf(ad.webView).getLastLoadedUrl().endsWith("/tft-app-wall"));
        AdSdkExample.navigate(ad, "tapfortap://logImpression");
        // Recreating the activity as a rotation would; the second logImpression must not produce a
        // second "shown".
        ad = controller.recreate().get();
        AdSdkExample.navigate(ad, "tapfortap://logImpression");
        AdSdkExample.navigate(ad, "tapfortap://tap?tap_id=w-1&x_coordinate=1&y_coordinate=2&url=https://advertiser.example/game1");
        AdSdkExample.navigate(ad, "tapfortap://dismiss");
        assertTrue(Device.runUntil(() -> AdSdkExample.told.size() == 4));
        assertEquals(Arrays.asList("received", "shown", "tapped", "dismissed"), AdSdkExample.told);
        // The url parameter of the tap command is the page that gets opened.
        assertEquals("https://advertiser.example/game1", shadowOf(ad).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAdLoadedTooLongAgoIsNotShown() throws Exception {
        final String[] failure = {null};
        FullScreenAd fullScreenAd = FullScreenAd.create(activity, "ad/interstitial", "interstitial", new FullScreenAd.ResponseListener() {
            public void fullScreenOnReceive() { }
            public void fullScreenOnFail(String error, Throwable throwable) { failure[0] = error; }
            public void fullScreenOnShow() { }
            public void fullScreenOnTap() { }
            public void fullScreenOnDismiss() { }
        });
        // State is set by hand: an ad downloaded one second past Ad.getTimeout ago and marked
        // ready, so show must reject it as expired.
        fullScreenAd.nextAd = new Ad(new JSONObject("{\"ads\": [{\"impression_id\": \"old\", \"html\": \"<p>\"}]}"));
        fullScreenAd.nextAd.getTimeDownloaded().setTime(new Date().getTime() - Ad.getTimeout() - 1000);
        fullScreenAd.readyToShow = true;
        fullScreenAd.show();
        assertEquals("The interstitial was loaded too long ago and has expired", failure[0]);
        // An expired ad never enters the showing state.
        assertEquals(false, fullScreenAd.showing);
    }
}
