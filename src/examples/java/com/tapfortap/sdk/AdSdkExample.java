/*
 * Makes an app's public calls to the ad SDK in order, prints every listener callback, and finally
 * summarizes the server log. Callbacks go through tell, which prints and appends to told. Each
 * step waits with Device.runUntil on a condition over told, so it moves on after the expected
 * event or a 20-second timeout. render, openAd and navigate act for the renderer and the system:
 * render delivers onPageFinished once per load, openAd builds the activity the SDK started, and
 * navigate hands a URL to the ad's WebViewClient. told and rendered are static and shared by the
 * whole run.
 */
package com.tapfortap.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quarino.tvplayer.Device;
import com.quarino.tvplayer.StubRunner;

import java.net.URL;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The ad SDK's example: an app's public calls (initialise, a Banner, the three interstitials, the
 * app wall, user info and events) against the stand-in ad service, printing what each listener
 * is told. Robolectric's WebView runs no page, so the example stands in for the renderer: it
 * finishes each page load and makes the navigations an ad's script would make.
 */
@RunWith(StubRunner.class)
public class AdSdkExample {

    /**
     * Copy-on-write lets runUntil conditions stream over the list while listeners append to it.
     */
    static final List<String> told = new CopyOnWriteArrayList<>();
    /**
     * The last load each WebView was finished for, keyed by view identity, so render fires once
     * per new load even though it is called every polling round.
     */
    private static final Map<WebView, Object> rendered = new IdentityHashMap<>();

    static void tell(String event) {
        System.out.println("  " + event);
        told.add(event);
    }

    /** Renderer stand-in: tells the view's client that its newest load has finished. */
    static void render(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        // A loadDataWithBaseURL load takes precedence over a plain loadUrl. The object itself is
        // compared by reference to spot a load already finished.
        Object load = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL() : shadow.getLastLoadedUrl();
        if (load != null && shadow.getWebViewClient() != null && rendered.get(view) != load) {
            rendered.put(view, load);
            // For a data load, the client receives the base URL as the page URL.
            String url = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().baseUrl : shadow.getLastLoadedUrl();
            shadow.getWebViewClient().onPageFinished(view, url);
        }
    }

    /** Opens the full-screen activity that the SDK started from the application context. */
    static FullScreenAdActivity openAd() throws ClassNotFoundException {
        // The SDK starts its activity from the application context, so the intent is taken from
        // the application's shadow and consumed.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // asSubclass throws ClassCastException here if the started class isn't a
        // FullScreenAdActivity.
        Class<? extends FullScreenAdActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(FullScreenAdActivity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static boolean navigate(FullScreenAdActivity ad, String url) {
        // Returns whether the ad's client claims the URL, as a page navigation would trigger it.
        return shadowOf(ad.webView).getWebViewClient().shouldOverrideUrlLoading(ad.webView, url);
    }

    static Activity initialize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the device's own Android id, which the SDK reports when no advertising id can be had
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A one-element array lets the anonymous listener set a flag that the runUntil lambda
        // reads.
        final boolean[] answered = {false};
        TapForTap.initialize(activity, "example-api-key", new TapForTap.InitializationListener() {
            @Override
            public void onSuccess(boolean firstRun) {
                tell("initialized (first run: " + firstRun + ")");
                answered[0] = true;
            }

            @Override
            public void onFail(String message, Throwable throwable) {
                tell("initialization failed: " + message);
                answered[0] = true;
            }
        });
        // Waits for either callback, success or failure, for up to 20 seconds, and returns the
        // activity either way.
        Device.runUntil(() -> answered[0]);
        return activity;
    }

    static Interstitial.InterstitialListener interstitialListener(final String name) {
        return new Interstitial.InterstitialListener() {
            public void interstitialDidReceiveAd(Interstitial i) { tell(name + ": received"); }
            public void interstitialDidFail(Interstitial i, String msg, Throwable e) { tell(name + ": failed: " + msg); }
            public void interstitialDidShow(Interstitial i) { tell(name + ": shown"); }
            public void interstitialWasTapped(Interstitial i) { tell(name + ": tapped"); }
            public void interstitialWasDismissed(Interstitial i) { tell(name + ": dismissed"); }
            public void interstitialAdWasRewarded(Interstitial i) { tell(name + ": rewarded"); }
        };
    }

    @Test
    public void run() throws Exception {
        System.out.println("TapForTap.initialize, with user info set:");
        // Set before any request. The last step looks for these fields in the logged ad requests.
        UserInfo.setYearOfBirth(1990);
        UserInfo.setGender(TapForTap.Gender.FEMALE);
        UserInfo.setUserAccountId("user-42");
        Activity activity = initialize();

        System.out.println("Banner (refreshes every second; then a tap):");
        Banner banner = Banner.create(activity, new Banner.BannerListener() {
            public void bannerOnReceive(Banner b) { tell("banner: received"); }
            public void bannerOnFail(Banner b, String error, Throwable t) { tell("banner: failed: " + error); }
            public void bannerOnTap(Banner b) { tell("banner: tapped"); }
        });
        activity.setContentView(banner, new ViewGroup.LayoutParams(640, 100));
        // Both banner WebViews are finished every round until a second "received" arrives, that
        // is, after at least one refresh.
        Device.runUntil(() -> {
            render(banner.banner1);
            render(banner.banner2);
            return told.stream().filter("banner: received"::equals).count() >= 2;
        });
        banner.stopShowingAds();
        long now = SystemClock.uptimeMillis();
        // A down and, 50 ms later, an up at (100, 20), inside the 640×100 banner, make a tap.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 20, 0));
        Device.runUntil(() -> told.contains("banner: tapped"));
        // The tap starts an activity. Its data is printed, and the intent is consumed.
        System.out.println("  opens " + shadowOf(activity).getNextStartedActivity().getData());

        System.out.println("Break interstitial, with the ad's MRAID calls:");
        Interstitial breakAd = Interstitial.loadBreakInterstitial(activity, interstitialListener("break"));
        Device.runUntil(breakAd::isReadyToShow);
        breakAd.show();
        // show() only starts the activity. openAd builds it so its WebView can be driven.
        FreeformFullScreenAdActivity ad = (FreeformFullScreenAdActivity) openAd();
        render(ad.webView);
        // The client serves the mraid.js request, then scriptLoaded is called on the "signaller"
        // interface as the page's script would call it.
        shadowOf(ad.webView).getWebViewClient().shouldInterceptRequest(ad.webView, "fake://not/needed/mraid.js");
        ((FreeformFullScreenAdActivity.JavascriptSignalListener) shadowOf(ad.webView).getJavascriptInterface("signaller")).scriptLoaded();
        Device.runUntil(() -> told.contains("break: shown"));
        System.out.println("  MRAID state: " + ad.tapForTapWebViewClient.mraidController.getState());
        navigate(ad, "tapfortap://mraid/open/https://advertiser.example/offer");
        System.out.println("  open: " + shadowOf(ad).getNextStartedActivity().getData());
        navigate(ad, "tapfortap://mraid/createCalendarEvent/description=Estreno&start=2027-01-10T20:00-0500&end=2027-01-10T22:00-0500");
        System.out.println("  calendar event: " + shadowOf(ad).getNextStartedActivity().getStringExtra("title"));
        navigate(ad, "tapfortap://mraid/playVideo/https://advertiser.example/trailer.mp4");
        System.out.println("  video: " + shadowOf(ad).getNextStartedActivity().getComponent().getShortClassName());
        navigate(ad, "tapfortap://mraid/storePicture/https://api.mobile-ads.example/v2/creatives/banner.png");
        // storePicture first asks in a dialog. After its positive button, the outcome arrives as a
        // toast, which is awaited.
        Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.runUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > 0);
        System.out.println("  store picture: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        navigate(ad, "tapfortap://mraid/close");
        Device.runUntil(() -> told.contains("break: dismissed"));

        System.out.println("Rescue and achievement interstitials:");
        Interstitial rescue = Interstitial.loadRescueInterstitial(activity, "¡Casi!", "Juego", "Sigue jugando",
                "Una vida extra", new URL("https://advertiser.example/life.png"), "Ver anuncio", interstitialListener("rescue"));
        // The boolean results are ignored. The printed listener events show how far each
        // interstitial got.
        showAndDismiss(rescue, "rescue");
        Interstitial achievement = Interstitial.loadAchievementInterstitial(activity, "Nivel 3 superado",
                "100 monedas", new URL("https://advertiser.example/coins.png"), interstitialListener("achievement"));
        showAndDismiss(achievement, "achievement");

        System.out.println("App wall:");
        AppWall wall = AppWall.create(activity, new AppWall.AppWallListener() {
            public void appWallOnReceive(AppWall w) { tell("app wall: received"); }
            public void appWallOnFail(AppWall w, String message, Throwable error) { tell("app wall: failed: " + message); }
            public void appWallOnShow(AppWall w) { tell("app wall: shown"); }
            public void appWallOnTap(AppWall w) { tell("app wall: tapped"); }
            public void appWallOnDismiss(AppWall w) { tell("app wall: dismissed"); }
        });
        Device.runUntil(wall::isReadyToShow);
        wall.show();
        FullScreenAdActivity appWall = openAd();
        System.out.println("  template: " + shadowOf(appWall.webView).getLastLoadedUrl());
        // getData, logImpression and tap are the page's calls to the SDK. The tap carries an id,
        // coordinates and a target URL.
        navigate(appWall, "tapfortap://getData");
        navigate(appWall, "tapfortap://logImpression");
        navigate(appWall, "tapfortap://tap?tap_id=w-1&x_coordinate=10&y_coordinate=20&url=https://advertiser.example/game1");
        Device.runUntil(() -> told.contains("app wall: tapped"));
        // Back is pressed and then the page's dismiss call is made before waiting for the
        // listener's "dismissed".
        appWall.onBackPressed();
        navigate(appWall, "tapfortap://dismiss");
        Device.runUntil(() -> told.contains("app wall: dismissed"));

        System.out.println("Events (the tenth sends the batch):");
        // One purchase event plus levels 2 to 10 makes ten events, the tenth being the one the
        // heading says sends the batch.
        EventLogger.logEvent(EventLogger.Category.IN_APP_PURCHASE, "monedas-100");
        for (int level = 2; level <= 10; level++) EventLogger.logEvent("level", String.valueOf(level));
        // The batch counts as sent once the server log contains the purchase's name. A log that
        // can't be read counts as not yet.
        Device.runUntil(() -> {
            try {
                return StubRunner.requests().contains("monedas-100");
            } catch (java.io.IOException e) {
                return false;
            }
        });

        System.out.println("What reached the ad service and the tracking pixel:");
        // Matches one quoted user-info field, such as "gender":"…", inside a logged request line.
        java.util.regex.Pattern userInfo = java.util.regex.Pattern.compile("\"(year_of_birth|gender|user_account_id)\":\"[^\"]*\"");
        for (String line : StubRunner.requests().split("\n")) {
            // Only the first two space-separated fields are printed. The third part, the rest of
            // the line, is only searched.
            String[] request = line.split(" ", 3);
            if (line.contains("pixel-service")) {
                System.out.println("  " + request[0] + " " + request[1]);
            } else if (line.contains("mobile-ads")) {
                StringBuilder sent = new StringBuilder();
                for (java.util.regex.Matcher m = userInfo.matcher(line); m.find(); ) sent.append(' ').append(m.group());
                System.out.println("  " + request[0] + " " + request[1] + (sent.length() > 0 ? "  user info:" + sent : ""));
            }
        }
    }

    /** Shows a loaded interstitial and dismisses it; false if the listener isn't told of each step. */
    static boolean showAndDismiss(Interstitial interstitial, String name) throws Exception {
        // Each wait returns false on its 20-second timeout, and the method stops at the first one
        // that does.
        if (!Device.runUntil(interstitial::isReadyToShow)) return false;
        interstitial.show();
        FullScreenAdActivity ad = openAd();
        render(ad.webView);
        if (!Device.runUntil(() -> told.contains(name + ": shown"))) return false;
        // Dismissal is by the back button. The wait ends when the listener is told "dismissed".
        ad.onBackPressed();
        return Device.runUntil(() -> told.contains(name + ": dismissed"));
    }
}
