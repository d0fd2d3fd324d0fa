// Stand-in for the app's backend, the stream host: HTTPS on 127.0.0.1:443 for stream-host.example,
// with the self-signed certificate in stubs/stream-host.p12. It serves files from a folder: the
// stream paths of StreamUrlValidator as <id>.wav (<ad_key>.wav on ad paths), any other path as that
// file, else 404. It records each request for its starter to read.
package streamhost;

import app.playback.StreamUrlValidator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StreamHost implements AutoCloseable {
    /** One request as the host saw it; header names are lower case. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), String.join(", ", values)));
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final File folder;
    private final HttpsServer server;

    public StreamHost(File folder, File keyStoreFile, String password) throws IOException, GeneralSecurityException {
        this.folder = folder;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            Request request = new Request(exchange, exchange.getRequestBody().readAllBytes());
            requests.add(request);
            File file = fileFor(request);
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    private File fileFor(Request request) {
        Map<String, String> query = new HashMap<>();
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                int separator = pair.indexOf('=');
                if (separator > 0) {
                    query.put(
                        URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8)
                    );
                }
            }
        }
        String path = request.path;
        if (StreamUrlValidator.adStreamPaths.contains(path)) return named(query.get("ad_key"));
        if (
            StreamUrlValidator.trackPaths.contains(path) ||
            StreamUrlValidator.podcastPaths.contains(path) ||
            StreamUrlValidator.trackStreamPaths.contains(path) ||
            StreamUrlValidator.podcastStreamPaths.contains(path)
        ) {
            return named(query.get("id"));
        }
        File file = new File(folder, path);
        return file.toPath().normalize().startsWith(folder.toPath().normalize()) ? file : null;
    }

    private File named(String id) {
        return id == null || id.contains("/") ? null : new File(folder, id + ".wav");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
