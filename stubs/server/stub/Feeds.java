/*
 * Part of the stub server (stub.StubServer): the outside services besides the REST service. The weather overview
 * (values from the point and the date by a plain formula), the lightning feed (strikes given to POST /json/strikes,
 * bucketed by age), a GeoServer WMS stand-in (no map renderer: a GetMap tile is one translucent colour per layer, a
 * legend one solid colour) and a directions service (a route of a few points as an encoded polyline).
 */
package stub;

import static stub.StubServer.o;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Feeds {
    /** {lat, lng, time in ms} */
    private final List<double[]> strikes = new CopyOnWriteArrayList<>();

    boolean serve(HttpExchange x, String path, Map<String, String> q, byte[] body) throws IOException, JSONException {
        switch (path) {
            case "/service/weatherfalcon/weather/overview":
                json(x, weather(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))));
                return true;
            case "/json/generate_file.php":
                json(x, lightning());
                return true;
            case "/json/strikes":
                JSONObject strike = StubServer.body(body);
                strikes.add(new double[]{strike.getDouble("lat"), strike.getDouble("lng"),
                        System.currentTimeMillis() - strike.optInt("minutes_ago", 0) * 60000L});
                json(x, StubServer.ok("Strike recorded"));
                return true;
            case "/geoserver/wms":
                // WMS parameter names are case-insensitive, but here only the lower-case keys
                // request, layers, layer, width and height are read.
                String request = q.getOrDefault("request", "");
                // A real WMS also answers GetCapabilities and GetFeatureInfo; here those fall
                // through as not served.
                if (!request.equalsIgnoreCase("GetMap") && !request.equalsIgnoreCase("GetLegendGraphic")) return false;
                boolean map = request.equalsIgnoreCase("GetMap");
                int colour = (map ? q.getOrDefault("layers", "") : q.getOrDefault("layer", "")).hashCode() & 0xFFFFFF;
                // The format parameter is ignored, so a PNG comes back whatever was asked, and
                // bbox, crs and styles play no part in the image.
                StubServer.reply(x, 200, "image/png", png(Integer.parseInt(q.getOrDefault("width", "20")),
                        Integer.parseInt(q.getOrDefault("height", "20")), colour, map ? 0x80 : 0xFF));
                return true;
            case "/maps/api/directions/json":
                json(x, directions(q.getOrDefault("origin", ""), q.getOrDefault("destination", "")));
                return true;
            default:
                return false;
        }
    }

    private static void json(HttpExchange x, JSONObject reply) throws IOException {
        StubServer.reply(x, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Temperature follows the season (warmest in May), the hour and the latitude; the rest follow from it. */
    static JSONObject weather(double lat, double lon) throws JSONException {
        ZonedDateTime now = ZonedDateTime.now();
        double season = Math.cos(2 * Math.PI * (now.getDayOfYear() - 135) / 365.0);
        double daily = Math.sin(2 * Math.PI * (now.getHour() - 9) / 24.0);
        long temp = Math.round(27 + 8 * season + 4 * daily - 0.8 * (lat - 23) + 0.2 * (lon - 78));
        long rh = Math.max(15, Math.min(95, Math.round(55 - 25 * season - 8 * daily + 3 * (lat - 23))));
        String cap = rh > 80 ? "Light Rain" : rh > 60 ? "Cloudy" : rh > 40 ? "Partly Sunny" : "Sunny";
        JSONObject current = o("created", now.withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), "temp", temp,
                "cap", cap, "sky", cap, "windSpd", 6 + Math.round(Math.abs(lat * 7 + lon * 3)) % 15, "rh", rh,
                "vis", rh > 80 ? 5 : 10, "baro", String.format(Locale.US, "%.1f", 1008 - 6 * season + (26 - lat)),
                "dewPt", temp - (100 - rh) / 5);
        String[] district = Seed.nearestDistrict(lat, lon);
        return o("responses", new JSONArray().put(o("weather", new JSONArray().put(o("current", current)),
                "source", o("location", o("Name", district[1])))));
    }

    /** The strikes of the last 15 minutes in 5-minute buckets by age, and the alert texts. */
    private JSONObject lightning() throws JSONException {
        JSONArray[] buckets = {new JSONArray(), new JSONArray(), new JSONArray()};
        long now = System.currentTimeMillis();
        for (double[] strike : strikes) {
            int bucket = (int) Math.max(0, (now - (long) strike[2]) / 300000);
            if (bucket > 2) strikes.remove(strike);
            else buckets[bucket].put(o("latitude", strike[0], "longitude", strike[1]));
        }
        return o("lightning_data", o("5min_record", buckets[0], "10min_record", buckets[1], "15min_record", buckets[2]),
                "alert", o("green", "No lightning within 40 km#Stay alert", "yellow", "Lightning within 40 km#Stay indoors",
                        "red", "Lightning within 20 km#Take shelter now, keep away from trees and water"));
    }

    /** One route through five points bending a little off the straight line between origin and destination. */
    static JSONObject directions(String origin, String destination) throws JSONException {
        // Only "lat,lng" pairs are read here, while the Directions API also takes addresses; a
        // place name with exactly one comma throws NumberFormatException instead of being looked
        // up.
        String[] a = origin.split(","), b = destination.split(",");
        if (a.length != 2 || b.length != 2) return o("status", "INVALID_REQUEST", "routes", new JSONArray());
        double lat1 = Double.parseDouble(a[0]), lng1 = Double.parseDouble(a[1]), lat2 = Double.parseDouble(b[0]), lng2 = Double.parseDouble(b[1]);
        StringBuilder points = new StringBuilder();
        long[] last = {0, 0};
        for (int i = 0; i <= 4; i++) {
            double t = i / 4.0, bend = 0.1 * Math.sin(Math.PI * t);
            encode(points, last, lat1 + (lat2 - lat1) * t - (lng2 - lng1) * bend, lng1 + (lng2 - lng1) * t + (lat2 - lat1) * bend);
        }
        // Unlike the Directions API, a leg here has only its start and end locations, with no
        // distance, duration or steps.
        JSONObject leg = o("start_location", o("lat", lat1, "lng", lng1), "end_location", o("lat", lat2, "lng", lng2));
        return o("status", "OK", "routes", new JSONArray().put(o("overview_polyline", o("points", points.toString()),
                "legs", new JSONArray().put(leg))));
    }

    /** Google's encoded polyline: each coordinate as the difference from the last, in 1e-5 degrees. */
    private static void encode(StringBuilder out, long[] last, double lat, double lng) {
        long[] value = {Math.round(lat * 1e5), Math.round(lng * 1e5)};
        for (int i = 0; i < 2; i++) {
            long v = value[i] - last[i];
            last[i] = value[i];
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                out.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            out.append((char) (v + 63));
        }
    }

    /** A PNG of one colour: 8-bit RGBA, no filter. */
    static byte[] png(int width, int height, int rgb, int alpha) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] line = new byte[1 + width * 4];
            for (int i = 0; i < width; i++) {
                line[1 + i * 4] = (byte) (rgb >> 16);
                line[2 + i * 4] = (byte) (rgb >> 8);
                line[3 + i * 4] = (byte) rgb;
                line[4 + i * 4] = (byte) alpha;
            }
            for (int y = 0; y < height; y++) z.write(line);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 6, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
