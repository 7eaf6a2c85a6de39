/*
 * Stand-in HTTPS server for the hosts the code names (see stubs/hosts): it listens on
 * 127.0.0.1:443 and answers GET and POST with the file <folder>/<Host header>/<path>, or 404.
 * The Dropbox side is a real replacement that serves the app's files; the ad API and the
 * tracking pixel are an ad service's plain stand-in, answering with stored files.
 * Each request is printed as one line: method, host, path and query, body.
 * Run: java stubs/StubServer.java <folder> [keystore.p12] (password "changeit").
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        String keystore = args.length > 1 ? args[1] : "target/stub-keystore.p12";
        char[] password = "changeit".toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> answer(root, exchange));
        server.start();
        System.out.println("stub server serving " + root + " on 127.0.0.1:443");
    }

    private static void answer(Path root, HttpExchange exchange) throws java.io.IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        System.out.println(exchange.getRequestMethod() + " " + host + exchange.getRequestURI() + " " + request.replace('\n', ' '));
        Path file = root.resolve(host + exchange.getRequestURI().getPath()).normalize();
        byte[] body;
        int status;
        if (file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = 200;
        } else {
            body = "not found".getBytes();
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
