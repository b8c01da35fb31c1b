/*
 * Stub server: stands in for every outside service the app talks to (its REST service, photo host, lightning feed,
 * weather overview, GeoServer WMS and directions service) on 127.0.0.1. This file: HTTP, sessions, the reply
 * envelope, routing, photos, startup and the test hooks; the areas are Accounts, Incidents, Revenue, Wrd and Feeds.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    static final String REST = "/ews_mobilewcf/service1.svc/rest/", PHOTOS = "/ews_mobilewcf/";
    /** The service's date-time form, which the app parses as "MM/dd/yyyy h:mm:ss a". */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("MM/dd/yyyy h:mm:ss a", Locale.US);

    /** A REST call: its body and the session's user (null on login paths). */
    static final class Req {
        final JSONObject body, user;
        final String token;

        Req(JSONObject body, JSONObject user, String token) {
            this.body = body;
            this.user = user;
            this.token = token;
        }

        String str(String key) {
            return body.optString(key, "");
        }
    }

    interface Api {
        JSONObject call(Req r) throws Exception;
    }

    private final Map<String, Api> api = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    /** session token -> user; login id -> its last OTP; photo path under PHOTOS -> bytes */
    final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final Feeds feeds = new Feeds();
    private int photoCount;

    StubServer() throws JSONException {
        new Accounts(this);
        new Incidents(this);
        new Revenue(this);
        new Wrd(this);
    }

    void api(String path, Api handler) {
        api.put(path, handler);
    }

    /** A path served without a session. */
    void open(String path, Api handler) {
        api.put(path, handler);
        open.add(path);
    }

    /**
     * Starts the server once per JVM (on sderf.port or a free port), sets the six sderf.* settings and returns the
     * base URL. The check is on the properties, as Robolectric may load this class in more than one class loader.
     */
    public static String start() {
        synchronized (System.getProperties()) {
            String apiUrl = System.getProperty("sderf.api");
            if (apiUrl != null) return apiUrl.substring(0, apiUrl.indexOf(PHOTOS));
            return start(Integer.getInteger("sderf.port", 0));
        }
    }

    private static String start(int port) {
        try {
            StubServer[] stub = {new StubServer()};
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", x -> {
                if (!x.getRequestURI().getPath().equals("/stub/reset")) {
                    stub[0].handle(x);
                    return;
                }
                try {
                    stub[0] = new StubServer();
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                reply(x, 200, "text/plain", "reset".getBytes(StandardCharsets.UTF_8));
            });
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("sderf.api", base + REST);
            System.setProperty("sderf.photo", base + REST);
            System.setProperty("sderf.damini", base + "/json/generate_file.php?action=lightning");
            System.setProperty("sderf.weather", base + "/service/weatherfalcon/weather/overview");
            System.setProperty("sderf.geoserver", base + "/geoserver/wms");
            System.setProperty("sderf.directions", base + "/maps/api/directions/json");
            return base;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        System.setProperty("sderf.port", System.getProperty("sderf.port", "8080"));
        System.out.println("SDERF stub server: " + start());
    }

    /** The last OTP the server made for a mobile number or patwari user name, or null. */
    public static String lastOtp(String user) {
        String otp = http(start() + "/stub/otp?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8), null);
        return otp.isEmpty() ? null : otp;
    }

    /** Forgets everything the server was sent: users, sessions and records go back to the seed data. */
    public static void reset() {
        http(start() + "/stub/reset", null);
    }

    /** Records a lightning strike now; the feed reports it for 15 minutes. */
    public static void addStrike(double lat, double lng) {
        addStrike(lat, lng, 0);
    }

    /** Records a lightning strike that happened minutesAgo minutes ago. */
    public static void addStrike(double lat, double lng, int minutesAgo) {
        http(start() + "/json/strikes", "{\"lat\":" + lat + ",\"lng\":" + lng + ",\"minutes_ago\":" + minutesAgo + "}");
    }

    private static String http(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> query = query(x.getRequestURI().getRawQuery());
        byte[] in = x.getRequestBody().readAllBytes();
        try {
            if (path.startsWith(REST) && api.containsKey(path.substring(REST.length()))) {
                String name = path.substring(REST.length()), token = x.getRequestHeaders().getFirst("TOKEN");
                JSONObject user = token == null ? null : sessions.get(token), reply;
                if (user == null && !open.contains(name)) reply = fail("Session expired, please login again");
                else reply = api.get(name).call(new Req(body(in), user, token));
                reply(x, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(PHOTOS) && photos.containsKey(path.substring(PHOTOS.length()))) {
                byte[] photo = photos.get(path.substring(PHOTOS.length()));
                reply(x, 200, photo[0] == (byte) 0x89 ? "image/png" : "image/jpeg", photo);
            } else if (path.equals("/stub/otp")) {
                reply(x, 200, "text/plain", otps.getOrDefault(query.getOrDefault("user", ""), "").getBytes(StandardCharsets.UTF_8));
            } else if (!feeds.serve(x, path, query, in)) {
                reply(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            String message = JSONObject.quote(String.valueOf(e.getMessage() == null ? e : e.getMessage()));
            reply(x, 200, "application/json", ("{\"success\":false,\"message\":" + message + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A JSON body, or a form body (ApiCaller sends a body without "{" as a form). */
    static JSONObject body(byte[] in) throws JSONException {
        String text = new String(in, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) return new JSONObject(text);
        JSONObject body = new JSONObject();
        for (Map.Entry<String, String> e : query(text).entrySet()) body.put(e.getKey(), e.getValue());
        return body;
    }

    /** A JSON object from key, value pairs; a null value leaves its key out. */
    static JSONObject o(Object... pairs) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) object.put((String) pairs[i], pairs[i + 1]);
        return object;
    }

    static JSONObject ok(String message, Object data) throws JSONException {
        return o("success", true, "message", message, "data", data);
    }

    static JSONObject ok(String message) throws JSONException {
        return ok(message, null);
    }

    static JSONObject fail(String message) throws JSONException {
        return o("success", false, "message", message);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** Stores a base64 PNG or JPEG and returns the path Utility.photoURL makes its address of; "" for none. */
    synchronized String savePhoto(String base64, String name) {
        if (base64.trim().isEmpty()) return "";
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        boolean png = bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
        if (!png && !(bytes.length > 3 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8))
            throw new IllegalArgumentException("The photo is not a PNG or JPEG image");
        String path = "Images/" + name + "_" + (++photoCount) + (png ? ".png" : ".jpg");
        photos.put(path, bytes);
        return path;
    }

    /** A fresh session token for user. */
    String login(JSONObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }
}
