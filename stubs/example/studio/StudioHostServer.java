// Stand-in for the studio's web hosts, assets.example (images) and track.game-studio.example
// (tracking), as one small HTTPS server on 127.0.0.1:443. It serves the files of a folder under
// their paths (GET /misc_web_server/...) and accepts the tracking posts (POST /tracking/rest),
// keeping each body, and keeps the paths asked for. Runs map both names to 127.0.0.1 (-Djdk.net.hosts.file=stubs/studio-hosts)
// and trust its certificate (-Djavax.net.ssl.trustStore=stubs/studio.jks), which it also serves
// with, so the code's URLs stay as written.
package example.studio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StudioHostServer {
    public final List<String> trackingPosts = new CopyOnWriteArrayList<>();
    public final List<String> requestedPaths = new CopyOnWriteArrayList<>();
    private final Path root;
    private final HttpsServer server;

    /** Serves the files under root; the key store is the one named by javax.net.ssl.trustStore. */
    public StudioHostServer(Path root) throws Exception {
        this.root = root;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/misc_web_server/", this::serveFile);
        server.createContext("/tracking/rest", this::acceptTracking);
    }

    public StudioHostServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        requestedPaths.add(exchange.getRequestURI().getPath());
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, Files.readAllBytes(file));
    }

    private void acceptTracking(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new byte[0]);
            return;
        }
        trackingPosts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        reply(exchange, 200, "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
