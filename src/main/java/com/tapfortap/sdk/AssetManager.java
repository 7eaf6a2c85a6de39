/*
 * Stores string assets as files named "tft-" plus a key inside a cache directory that initialize
 * must set before any other call. writeAssets writes each JSON entry to its own file and then
 * writes the version under the key "version". Every read and write resolves its file through
 * getFile, which rejects keys that lead outside the directory and creates missing files.
 */
package com.tapfortap.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class AssetManager {
    private static final String TAG = AssetManager.class.getName();
    private static File cacheDir;

    static void initialize(File cacheDir) {
        AssetManager.cacheDir = cacheDir;
    }

    static String getAssetFor(String key) throws IOException { return getFile(key).getAbsolutePath(); }
    static void writeAssets(String version, JSONObject assets) throws IOException, JSONException {
        Iterator<String> keys = assets.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            write(key, assets.getString(key));
        }
        // The version is written only after every asset succeeds, because a failed asset write
        // throws before this line.
        write("version", version);
    }
    static String getVersion() throws IOException { return read("version"); }
    static void writeVersion(String version) throws IOException { write("version", version); }

    @SuppressWarnings("RedundantThrows")
    private static void write(String key, String content) throws IOException {
        FileWriter writer = new FileWriter(getFile(key));
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }
    private static String read(String key) throws IOException { return readFile(getFile(key)); }
    @SuppressWarnings("RedundantThrows")
    private static String readFile(File file) throws IOException {
        FileReader reader = null;
        BufferedReader bReader = null;
        try {
            reader = new FileReader(file.getAbsolutePath());
            bReader = new BufferedReader(reader, 8192);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bReader.readLine()) != null) {
                // readLine drops line breaks, so "a\nb" reads back as "ab".
                stringBuilder.append(new String(line.getBytes(), "UTF-8"));
            }
            return stringBuilder.toString();
        } finally {
            if (reader != null) { reader.close(); }
            if (bReader != null) { bReader.close(); }
        }
    }

    private static File getFile(String name) throws IOException {
        File file = new File(cacheDir, "tft-" + name);
        File base = (cacheDir == null ? new File("") : cacheDir).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops a sibling such as "/cache2/tft-x" from passing the prefix
        // check for base "/cache".
        if (!basePath.endsWith(File.separator)) { basePath = basePath + File.separator; }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid asset name: " + name);
        }
        // Creating a missing file means reading an unknown key, such as the version on a fresh
        // cache, gives empty content and not an exception.
        if (!file.exists()) { file.createNewFile(); }
        return file;
    }
}
