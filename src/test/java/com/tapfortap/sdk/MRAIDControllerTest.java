/*
 * Tests MRAIDController, which carries out MRAID commands an ad page sends as URLs of the form
 * <scheme>://mraid/<command>/<argument>. bannerAd puts a banner on screen with ads stopped, waits
 * for its first ad view's web view client and sets MRAID up on it; command then URL-encodes a JSON
 * argument and feeds it through shouldOverrideUrlLoading, the same path a page navigation takes.
 * The tests check state changes through getState, the JavaScript sent back to the page, the
 * activity's requested orientation, and the intents, dialogs and files produced by the open,
 * calendar, video and picture commands.
 */
package com.tapfortap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class MRAIDControllerTest {

    /** A banner on screen whose first ad view has its MRAID set up. */
    private static BannerAd bannerAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = Banner.create(activity, DefaultBannerListener.DEFAULT_LISTENER);
        // Ads are stopped before the banner is attached so no ad load runs while MRAID commands
        // are tested.
        banner.stopShowingAds();
        activity.setContentView(banner, new ViewGroup.LayoutParams(640, 100));
        // Waits until the ad view's web view client exists, since setupMRAID is called through it.
        Device.runUntil(() -> banner.banner1.tapForTapBannerWebViewClient != null);
        banner.banner1.tapForTapBannerWebViewClient.mraidController.setupMRAID(banner.banner1, banner);
        return banner.banner1;
    }

    private static boolean command(BannerAd ad, String command, String json) throws Exception {
        // The JSON is URL-encoded so its braces, quotes and spaces survive as one path segment.
        return ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "tapfortap://mraid/" + command + "/" + URLEncoder.encode(json, "UTF-8"));
    }

    @Test
    public void aBannerAdExpandsResizesAndClosesThroughItsMraidCommands() throws Exception {
        BannerAd ad = bannerAd();
        MRAIDController mraid = ad.tapForTapBannerWebViewClient.mraidController;
        // A request for mraid.js is answered locally with the bridge script, which must contain
        // the ready event and the command scheme.
        try (InputStream js = ad.tapForTapBannerWebViewClient.shouldInterceptRequest(ad, "https://ads.example/mraid.js").getData()) {
            // The "\A" delimiter makes the Scanner read the whole stream as one token.
            String script = new Scanner(js, "UTF-8").useDelimiter("\\A").next();
            assertTrue(script.contains("_sendReadyEvent") && script.contains("tapfortap://mraid/"));
        }
        assertEquals("default", ad.getState());
        assertTrue(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "tapfortap://mraid/expand/WithoutURL"));
        assertEquals("expanded", ad.getState());
        assertTrue(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "tapfortap://mraid/close"));
        assertEquals("default", ad.getState());
        assertTrue(command(ad, "resize", "{\"width\": 300, \"height\": 250, \"offsetX\": 0, \"offsetY\": 0}"));
        assertEquals("resized", ad.getState());
        mraid.close();
        assertEquals("default", ad.getState());
        // A non-MRAID URL returns false so the web view loads it itself.
        assertFalse(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "https://advertiser.example/"));
    }

    @Test
    public void aResizeWithCustomCloseOrTooLargeIsReportedToTheAdAndReplacesTheEarlierDialog() throws Exception {
        BannerAd ad = bannerAd();
        // With a custom close on, the resize still succeeds and the page is told its new state.
        assertTrue(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "tapfortap://mraid/useCustomClose/true"));
        command(ad, "resize", "{\"width\": 300, \"height\": 250, \"offsetX\": 0, \"offsetY\": 0}");
        assertTrue(shadowOf(ad).getLastLoadedUrl().contains("mraid._setState('resized');"));
        Dialog first = ShadowDialog.getLatestDialog();
        // A width of 5000 cannot fit on screen, so the page gets an error event and the state
        // stays resized, while the dialog from the first resize is no longer shown.
        command(ad, "resize", "{\"width\": 5000, \"height\": 250, \"offsetX\": 0, \"offsetY\": 0}");
        assertTrue(shadowOf(ad).getLastLoadedUrl().startsWith("javascript:mraid._sendErrorEvent('resize', 'allowOffscreen is set to false, but the ad can\\'t fit onscreen.');"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertEquals("resized", ad.getState());
    }

    @Test
    public void orientationPropertiesLockOnlyWhenAskedAndClosingRestoresTheAppsOrientation() throws Exception {
        BannerAd ad = bannerAd();
        Activity activity = (Activity) ad.getContext();
        // forceOrientation "none" with changes allowed leaves the orientation unspecified.
        command(ad, "setOrientationProperties", "{\"forceOrientation\": \"none\", \"allowOrientationChange\": true}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        command(ad, "setOrientationProperties", "{\"allowOrientationChange\": false}");
        // Disallowing changes locks the activity to its current orientation, portrait here.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        command(ad, "setOrientationProperties", "{\"forceOrientation\": \"landscape\"}");
        // The forced landscape applies while expanded, and closing puts back the app's own
        // unspecified orientation.
        assertTrue(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "tapfortap://mraid/expand/WithoutURL"));
        assertTrue(ad.tapForTapBannerWebViewClient.shouldOverrideUrlLoading(ad, "tapfortap://mraid/close"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void openCalendarVideoAndPictureCommandsReachTheirIntentsAndFiles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setContentFrame(activity);
        // Built directly on an activity with a placement type; commands go through handleCommands
        // with no web view involved.
        MRAIDController mraid = new MRAIDController(activity, "interstitial");
        assertTrue(mraid.handleCommands("tapfortap://mraid/open/https://advertiser.example/offer", null, null));
        assertEquals("https://advertiser.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());

        // The start time and its offset become epoch milliseconds, and a weekly recurrence on days
        // 2 and 4 becomes an RRULE of Tuesday and Thursday.
        mraid.handleCommands("tapfortap://mraid/createCalendarEvent/description=Estreno&start=2027-01-10T20:00-0500"
                + "&recurrence.frequency=weekly&recurrence.daysInWeek=[2,4]", null, null);
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Estreno", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1799629200000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("FREQ=WEEKLY;BYDAY=TU,TH", event.getStringExtra(CalendarContract.Events.RRULE));

        mraid.handleCommands("tapfortap://mraid/playVideo/https://advertiser.example/trailer.mp4", null, null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), video.getComponent().getClassName());
        // Starting and then stopping the video activity must take videoBackground back out of the
        // layout.
        Robolectric.buildActivity(VideoAdActivity.class, video).setup().stop();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, mraid.videoBackground.getParent());

        // storePicture asks for confirmation first; accepting downloads and saves the image, then
        // shows a toast.
        mraid.handleCommands("tapfortap://mraid/storePicture/https://api.mobile-ads.example/v2/creatives/banner.png", null, null);
        Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("Imagen guardada")));

        // The camera permission is not granted and this URL contains a space; after confirmation
        // the listener must get downloadFailed.
        assertFalse(PermissionUtils.hasSelfPermission(activity, Manifest.permission.CAMERA));
        final Exception[] failure = {null};
        mraid.storePicture("https://advertiser.example/a picture.png", new MRAIDController.DownloadImageListener() {
            public void downloadSuccessful() { }
            public void downloadFailed(Exception e) { failure[0] = e; }
        });
        Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> failure[0] != null));
    }

    private static void setContentFrame(Activity activity) {
        activity.setContentView(new android.widget.FrameLayout(activity));
    }
}
