package com.tapfortap.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Utils {
    private static final String TAG = Utils.class.getName();

    /**
     * Returns true if the app does not have the appropriate permission.
     */
    static boolean doNotHavePermission(Context context, String perm) {
        int res = context.getPackageManager().checkPermission(perm, context.getPackageName());
        return res != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Posts the runnable to the main looper if it exists. Returns true if it can be executed
     * otherwise returns false.
     */
    static boolean postToMainLooper(Runnable runnable) {
        boolean success = true;
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            Handler mHandler = new Handler(mainLooper);
            mHandler.post(runnable);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Reads data from the input stream and writes it to output stream.
     */
    static long copyStream(InputStream from, OutputStream to) throws IOException {
        // Uses an 8 KiB buffer and counts every byte written.
        byte[] buffer = new byte[8 * 1024];
        long total = 0;
        int r;

        try {
            while ((r = from.read(buffer)) != -1) {
                to.write(buffer, 0, r);
                total += r;
            }
        } finally {
            // Both streams are closed, even when read or write throws.
            try {
                from.close();
            } catch (IOException ex) {
                TapForTapLog.v(TAG, "Failed to close a stream.");
            }
            to.close();
        }
        return total;
    }

    /**
     * Get a size for a display.
     *
     * Note: Uses methods <code>int getWidth()</code> and <code>int getHeight()</code>
     * if <code>getSize(Point)</code> is not available.
     */
    @SuppressLint("NewApi")
    static Point getDisplaySize(Display display) {
        Point size = new Point();
        try {
            // Older platforms lack getSize, so the call fails at runtime with NoSuchMethodError.
            // That error is caught and the deprecated width and height getters are used in its
            // place.
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    static File getCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        // Set on every call, so cacheSize follows the directory chosen last.
        usingInternal = true;

        // Prefers external cache when media is mounted and its directory can be had.
        File externalCacheDir = canUseExternalStorage() ? context.getExternalCacheDir() : null;
        if (externalCacheDir != null) {
            usingInternal = false;
            cacheDir = externalCacheDir;
        }

        return new File(cacheDir, "tft-cache");
    }

    private static boolean usingInternal = true;

    private static boolean canUseExternalStorage() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Gives 1 MiB (1,048,576 bytes) for internal storage and 10 MiB (10,485,760 bytes) for
     * external. This depends on getCacheDir having been called first.
     */
    static long cacheSize() {
        return usingInternal ? 1024 * 1024 : 1024 * 1024 * 10;
    }
}
