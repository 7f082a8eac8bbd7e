// Stand-in for the app's update feed server, https://updates.example, which can't be had here.
// Serves, at /app/latest.json, the JSON file named on the command line as it reads at each request
// (404 for other paths or while the file is missing), over TLS with the key in stubs/updates.p12
// (CN and SAN updates.example), on 127.0.0.1:443. The app reaches it through the settings in
// pom.xml's argLine: stubs/hosts maps updates.example to 127.0.0.1 and the same keystore is the
// trust store. Start it with `java stubs/UpdateServer.java FEED.json` from the project folder.

package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {

    /** Requests answered since this class was loaded. */
    public static final AtomicInteger requests = new AtomicInteger();

    public static HttpsServer start(Path feed) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs/updates.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = null;
            if ("/app/latest.json".equals(exchange.getRequestURI().getPath()) && Files.isRegularFile(feed)) {
                body = Files.readAllBytes(feed);
            }
            if (body == null) {
                body = "Not found\n".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, body.length);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]));
        System.out.println("Serving " + args[0] + " at https://updates.example/app/latest.json (127.0.0.1:443)");
    }
}
