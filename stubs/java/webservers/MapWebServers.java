/*
 * Serves the geocode, nearby search and static map requests from one shared place table between
 * start() and stop(). A request without the right key gets an empty 403 here, where the real
 * geocode and nearby search answer with a JSON status such as REQUEST_DENIED.
 */
package webservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for outside servers: the map web services the location providers call, Google's
 * geocode, nearby search and static map (https://maps.googleapis.com, port 443) and Tencent's
 * static map (http://apis.map.qq.com, port 80), on this machine (the JVM maps the names there with
 * jdk.net.hosts.file). They answer from a table of places the test or host fills, only with the key
 * KEY; a static map is the text "static map center=LAT,LNG size=SIZE" of the request. The same
 * HTTPS server answers the YouTube data service's requests (https://www.googleapis.com) with
 * {@link YoutubeDataService}.
 */
public final class MapWebServers {
    public static final String KEY = "test-map-key";
    /** The names the HTTPS server's certificate is for. */
    private static final String[] HTTPS_HOSTS = {"maps.googleapis.com", "www.googleapis.com"};

    private static final List<Object[]> PLACES = new CopyOnWriteArrayList<>();
    private static HttpServer http;
    private static HttpsServer https;
    private static SSLSocketFactory clientTls;

    private MapWebServers() {
    }

    public static void addPlace(String name, String address, double lat, double lng) {
        PLACES.add(new Object[]{name, address, lat, lng});
    }

    public static void clearPlaces() {
        PLACES.clear();
    }

    /** Starts both servers, with a certificate for their HTTPS host names that the JVM trusts. */
    public static void start() throws Exception {
        for (String host : new String[]{"maps.googleapis.com", "www.googleapis.com", "apis.map.qq.com"}) {
            if (!InetAddress.getLoopbackAddress().equals(InetAddress.getByName(host))) {
                throw new IllegalStateException("the JVM must map " + host + " here (jdk.net.hosts.file)");
            }
        }
        File store = File.createTempFile("maps", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                "-alias", "maps", "-keyalg", "RSA", "-dname", "CN=" + HTTPS_HOSTS[0],
                "-ext", "SAN=dns:" + String.join(",dns:", HTTPS_HOSTS), "-validity", "2").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", MapWebServers::answer);
        }
        https.createContext(YoutubeDataService.PATH, YoutubeDataService::answer);
        https.start();
        http.start();
        clientTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public static void stop() {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls);
        https.stop(0);
        http.stop(0);
    }

    /** The parameters of the request's query. */
    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    /** Sends the body (a null one: 403, no key). */
    static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 403 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String path = exchange.getRequestURI().getPath();
        String body;
        try {
            if (!KEY.equals(query.get("key"))) {
                body = null;
            } else if (path.endsWith("/geocode/json")) {
                body = geocode(point(query.get("latlng")));
            } else if (path.endsWith("/place/nearbysearch/json")) {
                body = nearby(point(query.get("location")), Double.parseDouble(query.get("radius")), query.get("keyword"));
            } else {
                body = "static map center=" + query.get("center") + " size=" + query.get("size");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, body);
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static float metres(double[] point, Object[] place) {
        float[] result = new float[1];
        android.location.Location.distanceBetween(point[0], point[1], (double) place[2], (double) place[3], result);
        return result[0];
    }

    /** The address of the place nearest to the point. */
    private static String geocode(double[] point) throws JSONException {
        Object[] nearest = null;
        for (Object[] place : PLACES) {
            if (nearest == null || metres(point, place) < metres(point, nearest)) {
                nearest = place;
            }
        }
        JSONArray results = new JSONArray();
        if (nearest != null) {
            results.put(new JSONObject().put("formatted_address", nearest[1]));
        }
        // The status is OK even when the table is empty and results is empty, where the real
        // geocode answers ZERO_RESULTS; at most one address comes back, however far away the
        // nearest place lies.
        return new JSONObject().put("status", "OK").put("results", results).toString();
    }

    /** The places within radius metres of the point whose name or address holds the keyword. */
    private static String nearby(double[] point, double radius, String keyword) throws JSONException {
        JSONArray results = new JSONArray();
        for (Object[] place : PLACES) {
            String text = (place[0] + " " + place[1]).toLowerCase(Locale.ROOT);
            if (metres(point, place) <= radius && (keyword == null || text.contains(keyword.toLowerCase(Locale.ROOT)))) {
                // Each result has just name, vicinity and geometry.location, fewer fields than the
                // real nearby search gives.
                results.put(new JSONObject().put("name", place[0]).put("vicinity", place[1]).put("geometry",
                        new JSONObject().put("location", new JSONObject().put("lat", place[2]).put("lng", place[3]))));
            }
        }
        return new JSONObject().put("status", "OK").put("results", results).toString();
    }
}
