/*
 * Keeps downloaded files in one directory, all in static state, and returns local absolute paths
 * for URLs. initialize must run before get, because it sets the root directory, the byte limit and
 * the running total of file sizes. A hit touches the file's modification time. A miss downloads
 * the file, writes it, then prunes the oldest-modified files against the limit.
 */
package com.tapfortap.sdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

class DiskCache {

    private static final String TAG = DiskCache.class.getName();

    // Root Directory.
    private static File rootDirectory;

    // Cache size limit in bytes.
    private static long cacheSize;

    // Current cache size in bytes.
    private static long size = 0;

    // False if no cache directory can be accessed
    private static boolean hasCacheDir = true;

    /**
     * A null rootDir, or a directory that cannot be created or listed, clears hasCacheDir, and
     * after that get returns null for every URL.
     */
    static void initialize(File rootDir, long size) {
        if (rootDir == null) {
            hasCacheDir = false;
        } else {
            rootDirectory = rootDir;
            cacheSize = size;


            if (!rootDir.exists() && !rootDir.mkdirs()) {
                TapForTapLog.e(TAG, "Unable to create cache dir " + rootDir.getAbsolutePath());
                hasCacheDir = false;
            } else if (rootDir.listFiles() == null) {
                TapForTapLog.e(TAG, "Unable to access cache dir " + rootDir.getAbsolutePath());
                hasCacheDir = false;
            } else {
                // Re-counts the bytes of files already on disk, then trims them against the limit
                // with no incoming bytes.
                DiskCache.size = 0;
                for (File file : rootDir.listFiles()) {
                    DiskCache.size += file.length();
                }
                prune(0);
            }
        }

    }

    static String get(String url) throws IOException {
        if (!hasCacheDir) return null;

        final File f = getFileForUrl(url);
        if (f.exists()) {
            TapForTapLog.d(TAG, "Got file from DiskCache. Filename: " + f.getName() + ", Directory: " + f.getPath());
            // Refreshing the timestamp makes this file the newest, so prune, which deletes the
            // oldest first, removes it last.
            f.setLastModified(System.currentTimeMillis());
            return f.getAbsolutePath();
        } else {
            return fetch(url);
        }
    }

    private static String fetch(String url) throws IOException {
        TapForTapLog.d(TAG, "Fetching ad from url: " + url);

        final HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
        con.setDoInput(true);
        con.connect();

        put(url, con.getInputStream());
        return getFileForUrl(url).getAbsolutePath();
    }

    private static void put(String url, InputStream in) throws IOException {
        File f = getFileForUrl(url);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(f));

        // Prunes after the download is written, passing the number of bytes copied, which then
        // count in the cache's size. A download cut short leaves no file behind.
        long copied;
        try {
            // The copy is wrapped in an 8192-byte buffer, and its byte count is what prune and
            // size work from.
            copied = Utils.copyStream(new BufferedInputStream(in, 8192), out);
        } catch (IOException e) {
            f.delete();
            throw e;
        }
        prune(copied);
        size += copied;
    }

    private static void prune(long incomingSize) {
        // incomingSize only decides whether pruning starts. The loop then deletes files oldest
        // first, stopping at the first file whose removal would leave size at or below cacheSize.
        if (size + incomingSize >= cacheSize) {
            File[] files = rootDirectory.listFiles();

            // sorting by ascending modified date.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // The long difference is mapped to -1, 0 or 1 rather than cast to int, since a
                    // cast could overflow and flip the sign.
                    long d = f1.lastModified() - f2.lastModified();
                    if (d < 0)
                        return -1;
                    else if (d > 0)
                        return 1;
                    else
                        return 0;
                }
            });

            for (File f: files) {
                if (size - f.length() <= cacheSize) {
                    return;
                } else {
                    long len = f.length();
                    // size only shrinks when the delete succeeds, so the running total keeps
                    // counting files that stay on disk.
                    if (f.delete())
                        size -= len;
                }
            }
        }
    }

    private static File getFileForUrl(String url) {
        String path = url.replaceAll("[\\\\/:\"*?<>|]+", "");
        return new File(rootDirectory, path);
    }

}
