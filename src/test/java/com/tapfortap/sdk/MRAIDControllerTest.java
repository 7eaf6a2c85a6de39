package com.tapfortap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.ViewGroup;

import com.quarino.tvplayer.Device;
import com.quarino.tvplayer.StubRunner;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class MRAIDControllerTest {

    @Test
    public void aBannerAdExpandsResizesAndClosesThroughItsMraidCommands() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = Banner.create(activity, DefaultBannerListener.DEFAULT_LISTENER);
        banner.stopShowingAds();
        activity.setContentView(banner, new ViewGroup.LayoutParams(640, 100));
        Device.runUntil(() -> banner.banner1.tapForTapBannerWebViewClient != null);
        BannerAd ad = banner.banner1;
        MRAIDController mraid = ad.tapForTapBannerWebViewClient.mraidController;
        try (InputStream js = ad.tapForTapBannerWebViewClient.shouldInterceptRequest(ad, "https://ads.example/mraid.js").getData()) {
            String script = new Scanner(js, "UTF-8").useDelimiter("\\A").next();
            assertTrue(script.contains("_sendReadyEvent") && script.contains("tapfortap://mraid/"));
        }
        mraid.setupMRAID(ad, banner);
        assertEquals("default", ad.getState());
        assertTrue(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "tapfortap://mraid/expand/WithoutURL"));
        assertEquals("expanded", ad.getState());
        assertTrue(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "tapfortap://mraid/close"));
        assertEquals("default", ad.getState());
        String resize = URLEncoder.encode("{\"width\": 300, \"height\": 250, \"offsetX\": 0, \"offsetY\": 0}", "UTF-8");
        assertTrue(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "tapfortap://mraid/resize/" + resize));
        assertEquals("resized", ad.getState());
        mraid.close();
        assertEquals("default", ad.getState());
        assertFalse(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "https://advertiser.example/"));
    }

    @Test
    public void openCalendarVideoAndPictureCommandsReachTheirIntentsAndFiles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setContentFrame(activity);
        MRAIDController mraid = new MRAIDController(activity, "interstitial");
        assertTrue(mraid.handleCommands("tapfortap://mraid/open/https://advertiser.example/offer", null, null));
        assertEquals("https://advertiser.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());

        mraid.handleCommands("tapfortap://mraid/createCalendarEvent/description=Estreno&start=2027-01-10T20:00-0500"
                + "&recurrence.frequency=weekly&recurrence.daysInWeek=[2,4]", null, null);
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Estreno", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1799629200000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", event.getStringExtra(CalendarContract.Events.RRULE));

        mraid.handleCommands("tapfortap://mraid/playVideo/https://advertiser.example/trailer.mp4", null, null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), video.getComponent().getClassName());
        Robolectric.buildActivity(VideoAdActivity.class, video).setup().stop();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, mraid.videoBackground.getParent());

        mraid.handleCommands("tapfortap://mraid/storePicture/https://api.mobile-ads.example/v2/creatives/banner.png", null, null);
        Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("Imagen guardada")));
    }

    private static void setContentFrame(Activity activity) {
        activity.setContentView(new android.widget.FrameLayout(activity));
    }
}
