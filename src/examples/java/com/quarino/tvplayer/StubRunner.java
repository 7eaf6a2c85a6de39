package com.quarino.tvplayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one Robolectric runner of the start, the examples and the tests. It keeps httpclient's
 * org.apache.http classes out of the sandbox (android-all's own copies break DefaultHttpClient
 * over HTTPS; the sandbox also shares this class, so tests reach the one server) and starts the stand-in HTTPS server (stubs/StubServer.java) once per JVM, stopping
 * it when the JVM exits.
 */
public class StubRunner extends RobolectricTestRunner {

    private static final File LOG = new File("target/stub-server.log");
    private static Process server;

    /** The requests the stand-in server has answered so far, one line each. */
    public static String requests() throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(LOG.toPath()), "UTF-8");
    }

    public StubRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        // Robolectric loads classes through its own sandbox; excluding org.apache.http keeps
        // httpclient's copies, and excluding this class keeps one shared static server.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass(StubRunner.class)
                .build();
    }

    /** Stops the stand-in server, as if the network were gone; startServer brings it back. */
    public static synchronized void stopServer() throws InterruptedException {
        // Must follow a successful startServer, since server is null otherwise.
        server.destroy();
        // Waiting for the exit frees port 443 before startServer may start the server again.
        server.waitFor();
        server = null;
    }

    public static synchronized void startServer() throws InitializationError {
        // Every runner instance calls this; only the first one in the JVM starts the process.
        if (server != null) return;
        try {
            server = new ProcessBuilder("java", System.getProperty("stub.server"),
                    System.getProperty("stub.www"), System.getProperty("stub.keystore"))
                    .redirectErrorStream(true).redirectOutput(LOG).start();
            // The hook destroys this process even if the JVM exits without stopServer being
            // called.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Up to 300 tries, each taking up to 200 ms to connect plus a 100 ms sleep, so about
            // 90 seconds at most.
            for (int i = 0; i < 300; i++) {
                try (Socket socket = new Socket()) {
                    // A successful connect means the server is listening; the socket is closed at
                    // once.
                    socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
                    return;
                } catch (java.io.IOException notYet) {
                    Thread.sleep(100);
                }
            }
            throw new InitializationError("the stand-in server did not start: see target/stub-server.log");
        } catch (java.io.IOException | InterruptedException e) {
            throw new InitializationError(e);
        }
    }
}
