/*
 * Part of the stub server (stub.StubServer) for the app's REST service: the water-resources screens. Each dam
 * in-charge (type "1") has a dam with readings per day in six time slots (8, 12, 16, 20, 24 and 4 o'clock; a day
 * runs from 8 am to 8 am), a daily rainfall, a live capacity and its gates' openings; the chief engineer (type "3")
 * reads gauge stations in four slots (8, 12, 16, 20). The slot open for entry is the one the clock is in; a gate
 * report's water level is the reading of the slot its date and time fall in. Tests may set the clock with the system
 * property sderf.now (yyyy-MM-ddTHH:mm).
 */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.o;
import static stub.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Wrd {
    private static final String[] SLOTS = {"d8", "d12", "d16", "d20", "d24", "d4"};
    /** "dam|yyyy-MM-dd" or "station|yyyy-MM-dd" -> that day's readings (slot keys, rain_fall) */
    private final Map<String, JSONObject> days = new HashMap<>();
    private final Map<String, double[]> gates = new HashMap<>();

    /** A path of the dam in-charge: handler gets the user's dam row. */
    private void dam(StubServer s, String path, DamApi handler) {
        s.api(path, r -> {
            String[] dam = r.user.optString("type").equals("1") ? Seed.row(Seed.DAMS, r.user.optString("dam_id")) : null;
            return dam == null ? fail("No dam is assigned to this user") : handler.call(r, dam);
        });
    }

    interface DamApi {
        JSONObject call(StubServer.Req r, String[] dam) throws Exception;
    }

    Wrd(StubServer s) throws JSONException {
        for (String[] dam : Seed.DAMS) {
            gates.put(dam[0], new double[Integer.parseInt(dam[3])]);
            for (int back = 1; back <= 3; back++) {
                JSONObject day = day(dam[0], waterDay().minusDays(back)).put("rain_fall", String.valueOf(back * 4.5));
                for (int i = 0; i < SLOTS.length; i++)
                    day.put(SLOTS[i], String.format(Locale.US, "%.2f", 400 + 10 * Integer.parseInt(dam[0]) - back * 0.3 - i * 0.05));
            }
        }
        dam(s, "getReservoirDetail/1", (r, dam) -> {
            JSONObject day = day(dam[0], waterDay());
            return ok("", readings(day, 6, o("active", slot(false), "dam_name", dam[1], "rain_fall", val(day, "rain_fall"),
                    "current_live_capacity", val(days.computeIfAbsent(dam[0], k -> new JSONObject()), "capacity"))));
        });
        dam(s, "getReservoirDetail/2", (r, dam) -> {
            JSONArray list = new JSONArray();
            double[] open = gates.get(dam[0]);
            for (int i = 0; i < open.length; i++) list.put(o("id", String.valueOf(i + 1), "name", String.valueOf(open[i])));
            return ok("", o("gates", list, "gate_count", open.length, "dam_name", dam[1]));
        });
        dam(s, "getReservoirDetail/3", (r, dam) -> ok("", o("gate_count", Integer.parseInt(dam[3]), "dam_name", dam[1])));
        dam(s, "saveReservoircopy", (r, dam) -> {
            if (!number(r.str("water_level"))) return fail("Please enter the water level");
            day(dam[0], waterDay()).put("d" + slot(false), r.str("water_level"));
            if (number(r.str("current_level_capacity")))
                days.computeIfAbsent(dam[0], k -> new JSONObject()).put("capacity", r.str("current_level_capacity"));
            return ok("Water level of " + slot(false) + " o'clock saved for " + dam[1]);
        });
        dam(s, "saveRainFall", (r, dam) -> {
            if (!number(r.str("rain_fall"))) return fail("Please enter the rainfall");
            day(dam[0], waterDay()).put("rain_fall", r.str("rain_fall"));
            return ok("Rainfall saved for " + dam[1]);
        });
        dam(s, "getReservoirList", (r, dam) -> {
            LocalDate from = LocalDate.parse(r.str("from")), to = LocalDate.parse(r.str("to"));
            if (from.isAfter(to)) return fail("The from date is after the to date");
            JSONArray list = new JSONArray();
            for (LocalDate d = to; !d.isBefore(from); d = d.minusDays(1)) {
                JSONObject day = days.get(dam[0] + "|" + d);
                if (day == null) continue;
                JSONObject row = o("date", d.format(DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.US)),
                        "rain_fall", day.optString("rain_fall", "-"));
                for (String slot : SLOTS) row.put(slot, day.optString(slot, "-"));
                list.put(row);
            }
            return ok("", list);
        });
        dam(s, "saveGateOpening_OLD", (r, dam) -> {
            double[] open = gates.get(dam[0]);
            int opened = r.body.optInt("opened", -1);
            if (opened < 0 || opened > open.length) return fail("The dam has " + open.length + " gates");
            if (!number(r.str("position")) || !number(r.str("water_level"))) return fail("Please fill the position and water level");
            LocalDateTime at = at(r.str("date"), r.str("time"));
            if (at == null) return fail("Please select the date and time");
            for (int i = 0; i < open.length; i++) open[i] = i < opened ? Double.parseDouble(r.str("position")) : 0;
            day(dam[0], waterDay(at)).put("d" + slot(at, false), r.str("water_level"));
            return ok(opened + " gates of " + dam[1] + " saved");
        });
        dam(s, "saveGateOpening", this::gates);
        s.api("getGaugeDetail", r -> {
            if (!r.user.optString("type").equals("3")) return fail("Only the chief engineer reads gauges");
            JSONArray stations = Seed.list(Seed.STATIONS, null);
            String id = Seed.row(Seed.STATIONS, r.str("id")) != null ? r.str("id") : Seed.STATIONS[0][0];
            return ok("", readings(day(id, waterDay()), 4, o("stations", stations, "active", slot(true))));
        });
        s.api("saveGauge", r -> {
            if (!r.user.optString("type").equals("3")) return fail("Only the chief engineer reads gauges");
            if (Seed.row(Seed.STATIONS, r.str("id")) == null) return fail("Please select the gauge station");
            if (!number(r.str("water_level"))) return fail("Please enter the water level");
            day(r.str("id"), waterDay()).put("d" + slot(true), r.str("water_level"));
            return ok("Gauge reading saved for " + Seed.name(Seed.STATIONS, r.str("id")));
        });
    }

    /** Rows of gate numbers and positions: opening sets a gate's opening, closing lowers it by the position. */
    private JSONObject gates(StubServer.Req r, String[] dam) throws JSONException {
        double[] open = gates.get(dam[0]), next = open.clone();
        JSONArray rows = r.body.optJSONArray("data");
        if (rows == null || rows.length() == 0) return fail("Please add the gates");
        if (!number(r.str("water_level"))) return fail("Please enter the water level");
        List<LocalDateTime> times = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            int gate = row.optInt("gateNumber", 0);
            LocalDateTime at = at(row.optString("date"), row.optString("time"));
            if (gate < 1 || gate > open.length || !number(row.optString("position")) || at == null)
                return fail("Row " + (i + 1) + ": wrong gate, position, date or time");
            times.add(at);
            double position = Double.parseDouble(row.optString("position"));
            next[gate - 1] = r.str("type").equals("1") ? position : Math.max(0, next[gate - 1] - position);
        }
        for (LocalDateTime at : times) day(dam[0], waterDay(at)).put("d" + slot(at, false), r.str("water_level"));
        System.arraycopy(next, 0, open, 0, open.length);
        return ok(rows.length() + " gates of " + dam[1] + " saved");
    }

    /** The first n slots of a day, JSON null where there is no reading. */
    private static JSONObject readings(JSONObject day, int n, JSONObject data) throws JSONException {
        for (int i = 0; i < n; i++) data.put(SLOTS[i], val(day, SLOTS[i]));
        return data;
    }

    private static Object val(JSONObject object, String key) {
        return object.has(key) ? object.opt(key) : JSONObject.NULL;
    }

    private JSONObject day(String id, LocalDate date) {
        return days.computeIfAbsent(id + "|" + date, k -> new JSONObject());
    }

    private static LocalDateTime clock() {
        String now = System.getProperty("sderf.now");
        return now == null ? LocalDateTime.now() : LocalDateTime.parse(now);
    }

    /** A date "yyyy-MM-dd" and a time "HH:mm" as sent, or null. */
    private static LocalDateTime at(String date, String time) {
        try {
            return LocalDateTime.parse(date + "T" + time);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** A reading day runs from 8 am to 8 am. */
    private static LocalDate waterDay() {
        return waterDay(clock());
    }

    private static LocalDate waterDay(LocalDateTime at) {
        return at.minusHours(8).toLocalDate();
    }

    private static String slot(boolean gauge) {
        return slot(clock(), gauge);
    }

    /** The slot of a time: the 4-hour block it is in (gauges: 8, 12, 16, else 20). */
    private static String slot(LocalDateTime at, boolean gauge) {
        int h = at.getHour();
        if (gauge) return h >= 8 && h < 20 ? String.valueOf(h / 4 * 4) : "20";
        return h < 4 ? "24" : h < 8 ? "4" : String.valueOf(h / 4 * 4);
    }

    private static boolean number(String text) {
        try {
            return Double.parseDouble(text) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
