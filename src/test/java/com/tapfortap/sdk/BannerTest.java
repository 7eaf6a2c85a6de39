/*
 * Tests the ad SDK's Banner view against the stub ad server. A Banner holds two ad web views,
 * banner1 and banner2; the tests render both through AdSdkExample.render while polling, count
 * listener calls in small arrays written from the callbacks, and read what the server recorded
 * through StubRunner.requests to check taps, impressions and refresh requests. A test that starts
 * ads calls stopShowingAds before ending so no refresh keeps posting work into later tests.
 */
package com.tapfortap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quarino.tvplayer.Device;
import com.quarino.tvplayer.StubRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StubRunner.class)
public class BannerTest {

    @Test
    public void aBannerRequestsShowsRefreshesAndOpensItsAdOnATap() throws Exception {
        // told is a static log shared with other tests, so it is cleared first.
        AdSdkExample.told.clear();
        Activity activity = AdSdkExample.initialize();
        // Index 0 counts received ads and index 1 counts taps; an array lets the anonymous
        // listener change them.
        final int[] received = {0, 0};
        Banner banner = Banner.create(activity, new Banner.BannerListener() {
            public void bannerOnReceive(Banner b) { received[0]++; }
            public void bannerOnFail(Banner b, String error, Throwable t) { }
            public void bannerOnTap(Banner b) { received[1]++; }
        });
        activity.setContentView(banner, new ViewGroup.LayoutParams(640, 100));
        // Rendering both views on every poll lets their page-load callbacks fire; waiting for two
        // receipts shows the banner went on past its first ad.
        assertTrue(Device.runUntil(() -> {
            AdSdkExample.render(banner.banner1);
            AdSdkExample.render(banner.banner2);
            return received[0] >= 2;
        }));
        banner.stopShowingAds();
        // Both views' HTML points its image at a local file path rather than the remote creative.
        assertTrue(shadowOf(banner.banner1).getLastLoadDataWithBaseURL().data.contains("<img src=\"file://"));
        assertTrue(shadowOf(banner.banner2).getLastLoadDataWithBaseURL().data.contains("<img src=\"file://"));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, which should call
        // bannerOnTap, open the landing page and report the tap with its impression id.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 20, 0));
        assertTrue(Device.runUntil(() -> received[1] == 1));
        assertEquals("https://advertiser.example/landing", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Device.runUntil(() -> requests().contains("POST api.mobile-ads.example/v2/tap/b-1")));
        assertTrue(requests().contains("\"impression_ids\":[\"b-1\"]"));
    }

    @Test
    public void aBannerCreatedBeforeAFailedCheckInIsToldOfTheFailure() throws Exception {
        // Clearing isInitialized forces a fresh check-in, which fails while the server is down.
        TapForTap.isInitialized = false;
        StubRunner.stopServer();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TapForTap.initialize(activity, "example-api-key");
            final String[] failure = {null};
            Banner banner = Banner.create(activity, new Banner.BannerListener() {
                public void bannerOnReceive(Banner b) { }
                public void bannerOnFail(Banner b, String error, Throwable t) { failure[0] = error; }
                public void bannerOnTap(Banner b) { }
            });
            activity.setContentView(banner, new ViewGroup.LayoutParams(640, 100));
            // The banner was created before the check-in failed, yet its listener still gets
            // bannerOnFail.
            assertTrue(Device.runUntil(() -> failure[0] != null));
            banner.stopShowingAds();
            assertEquals("Failed to initialize", failure[0]);
        } finally {
            StubRunner.startServer();
        }
    }

    @Test
    public void aBannerKeepsTheAdsAspectRatio() {
        Banner banner = Banner.create(Robolectric.buildActivity(Activity.class).setup().get());
        // Given exactly 640 by 300, the banner keeps the width and sets the height from the ad's
        // aspect ratio: 640 wide gives 100 high, a ratio of 6.4 to 1.
        banner.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        assertEquals(640, banner.getMeasuredWidth());
        assertEquals(100, banner.getMeasuredHeight());
    }

    @Test
    public void aBannerOutOfItsWindowRequestsNoAdsAndStartsAgainWhenAttached() {
        Activity activity = AdSdkExample.initialize();
        final int[] received = {0};
        Banner banner = Banner.create(activity, new Banner.BannerListener() {
            public void bannerOnReceive(Banner b) { received[0]++; }
            public void bannerOnFail(Banner b, String error, Throwable t) { }
            public void bannerOnTap(Banner b) { }
        });
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        frame.addView(banner, new FrameLayout.LayoutParams(640, 100));
        assertTrue(Device.runUntil(() -> {
            AdSdkExample.render(banner.banner1);
            AdSdkExample.render(banner.banner2);
            return received[0] >= 1;
        }));
        frame.removeView(banner);
        // The half-second pause lets a request already in flight land before the count is taken;
        // no new banner request may then arrive over 2.5 s.
        waitMillis(500);
        long requests = bannerRequests();
        waitMillis(2500);
        assertEquals(requests, bannerRequests());
        frame.addView(banner);
        // Attaching the banner again restarts requests.
        assertTrue(Device.runUntil(() -> bannerRequests() > requests));
        banner.stopShowingAds();
    }

    /** Lets the main looper run for the given time. */
    private static void waitMillis(long millis) {
        // Polls against wall-clock time so the main looper keeps running during the wait, which a
        // plain sleep would not allow.
        long end = System.currentTimeMillis() + millis;
        Device.runUntil(() -> System.currentTimeMillis() >= end);
    }

    private static long bannerRequests() {
        // Counts the recorded request lines for the banner ad endpoint.
        return requests().lines().filter(line -> line.startsWith("POST api.mobile-ads.example/v2/ad/banner")).count();
    }

    /**
     * Wraps the checked IOException so the method can be called inside lambdas.
     */
    static String requests() {
        try {
            return StubRunner.requests();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
