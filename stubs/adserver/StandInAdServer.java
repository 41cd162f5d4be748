/*
 * Stand-in for the ad server, for the tests and the example: a JDK HttpServer on the host and port
 * of the vpon_ad_server_url setting. On that URL's path it answers 200 with the markup put under
 * the request's ad_unit_id, 204 when there is none; on other paths it serves the files put there,
 * 404 otherwise. It records every request it gets (ad requests, tracking pings, image downloads).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInAdServer {
    public final String adPath;
    public final Map<String, String> ads = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    public final List<URI> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StandInAdServer(String adServerUrl) throws IOException {
        URI uri = URI.create(adServerUrl);
        adPath = uri.getPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public void putAd(String adUnitId, String markup) {
        ads.put(adUnitId, markup);
    }

    public void putFile(String path, String contentType, byte[] body) {
        files.put(path, body);
        fileTypes.put(path, contentType);
    }

    public List<URI> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri);
        String path = uri.getPath();
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        if (path.equals(adPath)) {
            String markup = ads.get(String.valueOf(queryParameter(uri, "ad_unit_id")));
            body = markup == null ? null : markup.getBytes(StandardCharsets.UTF_8);
        } else if (files.containsKey(path)) {
            body = files.get(path);
            type = fileTypes.get(path);
        }
        int status = body != null ? 200 : path.equals(adPath) ? 204 : 404;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The decoded value of a query parameter of a URI, or null. */
    public static String queryParameter(URI uri, String name) throws UnsupportedEncodingException {
        String query = uri.getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
