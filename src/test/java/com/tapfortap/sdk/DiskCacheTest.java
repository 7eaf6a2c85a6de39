/*
 * Checks DiskCache's size limit and file handling, each test in a fresh temporary directory.
 * initialize trims existing files by last-modified time, get downloads a URL into a file named
 * after it and returns that file's path, and downloads count toward the same limit. A download
 * that breaks off must throw and leave nothing behind.
 */
package com.tapfortap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarino.tvplayer.StubRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StubRunner.class)
public class DiskCacheTest {

    @Test
    public void startingOverItsLimitDeletesTheLeastRecentlyUsedFiles() throws Exception {
        File dir = Files.createTempDirectory("tft-cache").toFile();
        for (int i = 0; i < 4; i++) {
            File file = new File(dir, "file" + i);
            Files.write(file.toPath(), new byte[100]);
            // Modified times rise with i, so file0 is the oldest and file3 the newest.
            file.setLastModified(1000000L * (i + 1));
        }
        // Four 100-byte files against a limit of 150: the assertions expect the two oldest deleted
        // and the two newest kept.
        DiskCache.initialize(dir, 150);
        assertFalse(new File(dir, "file0").exists());
        assertFalse(new File(dir, "file1").exists());
        assertTrue(new File(dir, "file2").exists() && new File(dir, "file3").exists());

        String path = DiskCache.get("https://api.mobile-ads.example/v2/creatives/banner.png");
        // The file name is the URL with every ':' and '/' removed.
        assertEquals(new File(dir, "httpsapi.mobile-ads.examplev2creativesbanner.png").getAbsolutePath(), path);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void downloadsCountTowardsTheLimit() throws Exception {
        File dir = Files.createTempDirectory("tft-cache").toFile();
        DiskCache.initialize(dir, 150);
        for (String copy : new String[] {"a", "b", "c", "d"}) {
            DiskCache.get("https://api.mobile-ads.example/v2/creatives/banner.png?" + copy);
            // The pause gives each download a later modified time, so eviction follows download
            // order.
            Thread.sleep(20);
        }
        // Only two of the four downloads remain, so fresh downloads are trimmed the same way as
        // files found at startup.
        assertEquals(2, dir.listFiles().length);
    }

    @Test
    public void aDownloadCutShortLeavesNoFileBehind() throws Exception {
        File dir = Files.createTempDirectory("tft-cache").toFile();
        DiskCache.initialize(dir, 1000);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Announces a chunk of 0x64 = 100 bytes but sends only three before closing,
                    // so the body ends early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\nabc".getBytes("US-ASCII"));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            assertThrows(IOException.class, () -> DiskCache.get("http://localhost:" + server.getLocalPort() + "/cut.png"));
        }
        // The partial file is removed when the download throws.
        assertEquals(0, dir.listFiles().length);
    }
}
