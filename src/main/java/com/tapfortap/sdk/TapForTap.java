/*
 * initialize stores the API key and prepares the SDK's services with the application context. It
 * then initializes each registered ad provider and starts the check-in request. When the check-in
 * answers, a wrapping listener sets isInitialized on success and calls the caller's listener. It
 * then calls every listener queued through addInitializationListener, so each queued one hears the
 * result once. disabled is a separate switch that only disableTapForTap sets. The shared flags are
 * volatile, so a write from one thread is seen by the others.
 */
package com.tapfortap.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the SDK. initialize starts the SDK's parts and checks in with the server; ads are
 * requested only once the check-in has succeeded.
 */
public final class TapForTap {

    private static final String TAG = TapForTap.class.getName();
    private static final String VERSION = "4.2.0";

    /** The wrapper the SDK runs in; "android" for a plain Android app. */
    public static String PLUGIN = "android";
    /**
     * Public and mutable, so a wrapper can report its own name and version; PLUGIN_VERSION starts
     * at the SDK version.
     */
    public static String PLUGIN_VERSION = VERSION;

    static volatile boolean isInitialized = false;
    private static volatile boolean disabled = false;
    /**
     * Final false, so isInTestMode always returns false.
     */
    private static final boolean testMode = false;
    private static String apiKey;
    private static final List adProviders = new ArrayList();
    /** Banners created before the check-in answered; each is told once, then dropped. */
    private static final List initializationListeners = new ArrayList();

    static {
        // The only provider registered here; initialize casts each entry to Plugin.
        adProviders.add(new TapForTapAdProvider());
    }

    private TapForTap() {
    }

    public enum Gender {
        /**
         * Each constant carries the one-letter code that getName returns.
         */
        MALE("m"), FEMALE("f");

        private final String name;

        Gender(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }
    }

    public interface InitializationListener {
        void onSuccess(boolean alreadyInitialized);

        void onFail(String errorMessage, Throwable throwable);
    }

    public static void initialize(Context context, String apiKey) {
        // The default listener only logs the outcome.
        initialize(context, apiKey, new InitializationListener() {
            @Override
            public void onSuccess(boolean alreadyInitialized) {
                TapForTapLog.i(TAG, "Initialized.");
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                TapForTapLog.e(TAG, "Failed to initialize: " + errorMessage, throwable);
            }
        });
    }

    public static void initialize(Context context, String apiKey, final InitializationListener listener) {
        TapForTap.apiKey = apiKey;
        // Every service gets the application context, which lives as long as the process rather
        // than as long as the calling Activity.
        Context applicationContext = context.getApplicationContext();
        IdInfo.initialize(applicationContext);
        DeviceInfo.initialize(applicationContext);
        DiskCache.initialize(Utils.getCacheDir(applicationContext), Utils.cacheSize());
        AssetManager.initialize(applicationContext.getFilesDir());
        // Providers start after the caches and the asset store are set up, and before the check-in
        // begins.
        for (Object provider : adProviders) {
            ((Plugin) provider).initialize(applicationContext);
        }
        InitializationRequest.start(applicationContext, new InitializationListener() {
            @Override
            public void onSuccess(boolean alreadyInitialized) {
                // Set before any listener runs, so each listener already sees the SDK as
                // initialized; a failure leaves the flag unchanged.
                isInitialized = true;
                listener.onSuccess(alreadyInitialized);
                // Queued listeners run after the caller's listener, with the same arguments.
                for (Object waiting : takeInitializationListeners()) {
                    ((InitializationListener) waiting).onSuccess(alreadyInitialized);
                }
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onFail(errorMessage, throwable);
                for (Object waiting : takeInitializationListeners()) {
                    ((InitializationListener) waiting).onFail(errorMessage, throwable);
                }
            }
        });
        EventLogger.initialize(applicationContext);
    }

    static void addInitializationListener(InitializationListener listener) {
        synchronized (initializationListeners) {
            initializationListeners.add(listener);
        }
    }

    private static List takeInitializationListeners() {
        // Copies and clears under the lock, so each listener is taken once and the callbacks then
        // run outside the lock.
        synchronized (initializationListeners) {
            List waiting = new ArrayList(initializationListeners);
            initializationListeners.clear();
            return waiting;
        }
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getVersion() {
        return VERSION;
    }

    static boolean isDisabled() {
        return disabled;
    }

    /** Set by the check-in when the server has paused this app's ads. */
    static void disableTapForTap() {
        disabled = true;
    }

    public static boolean isInTestMode() {
        return testMode;
    }

    /**
     * Returns the list itself, not a copy.
     */
    static List getAdProviderClasses() {
        return adProviders;
    }

    static boolean androidManifestIsMissingFullScreenActivity(Context context) {
        // True when either full-screen ad activity cannot be resolved for this package, as happens
        // when it is not declared in the manifest.
        return context.getPackageManager().queryIntentActivities(
                new Intent(context, FreeformFullScreenAdActivity.class), 0).isEmpty()
                || context.getPackageManager().queryIntentActivities(
                new Intent(context, TemplatedFullScreenAdActivity.class), 0).isEmpty();
    }
}
