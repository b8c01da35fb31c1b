/*
 * Part of the stub server (stub.StubServer) for the app's REST service: users, login by OTP or password, sessions,
 * profile update and the lookup lists.
 */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.o;
import static stub.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {
    private static final String[] USER_KEYS = {"kind", "login", "pass", "name", "mobile", "type", "dist_cd",
            "designation_id", "charge_id", "team_id", "emp_no", "bhu_code", "halka_number", "ri_circle_code", "teh_cd", "dam_id"};
    private final StubServer s;
    private final List<JSONObject> users = new ArrayList<>();
    /** OTP session token -> {user, otp}, until the OTP is verified */
    private final Map<String, JSONObject[]> pending = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(StubServer s) throws JSONException {
        this.s = s;
        for (String[] row : Seed.USERS) {
            JSONObject user = new JSONObject();
            for (int i = 0; i < USER_KEYS.length; i++) user.put(USER_KEYS[i], i < row.length ? row[i] : "");
            users.add(user);
        }
        s.open("login", this::login);
        s.open("verifyOtp", this::verifyOtp);
        s.api("logout", r -> {
            s.sessions.remove(r.token);
            return ok("Logged out successfully");
        });
        s.api("updateCUGDetail", this::update);
        s.api("fillDistrict", r -> ok("", Seed.list(Seed.DISTRICTS, null)));
        s.api("fillTehsil", r -> ok("", Seed.list(Seed.TEHSILS, r.str("dist_id"))));
        s.api("fillTown", r -> ok("", Seed.list(Seed.TOWNS, r.str("dist_id"))));
        s.api("fillVillage", r -> ok("", Seed.list(Seed.VILLAGES, r.str("tehsil_id"))));
        s.api("fillIncident", r -> ok("", Seed.list(Seed.INCIDENT_TYPES, null)));
        s.api("fillLabelIncident", r -> ok("", Seed.list(Seed.LABELS, null)));
        s.api("fillTeam", r -> ok("", Seed.list(Seed.TEAMS, null)));
        s.api("fillCharge", r -> ok("", Seed.list(Seed.CHARGES, null)));
        s.api("fillDesignation", r -> ok("", Seed.list(Seed.DESIGNATIONS, null)));
        s.api("fillDamList", r -> ok("", Seed.list(Seed.DAMS, null)));
        s.api("fillResourceType", r -> {
            JSONArray list = new JSONArray();
            for (String[] t : Seed.RESOURCE_TYPES) list.put(o("id", t[0], "name", t[1], "extra", t[2]));
            return ok("", list);
        });
        s.api("VillageAutoComplete", this::places);
    }

    private JSONObject find(String kind, String key, String value) {
        for (JSONObject user : users)
            if (user.optString("kind").equals(kind) && user.optString(key).equalsIgnoreCase(value)) return user;
        return null;
    }

    /**
     * SDERF and CITIZEN send a mobile number, any other app but REVENUE and WRD a patwari user name: these get an
     * OTP session token as data. REVENUE and WRD send user and pass and get the user with a session token at once.
     */
    private JSONObject login(StubServer.Req r) throws JSONException {
        String app = r.str("app");
        if (app.equals("SDERF") || app.equals("CITIZEN")) {
            String number = r.str("number");
            if (!number.matches("\\d{10}")) return fail("Please enter a valid 10 digit mobile number");
            JSONObject user = find(app.equals("SDERF") ? "STAFF" : "CITIZEN", "mobile", number);
            if (user == null && app.equals("CITIZEN")) {
                user = o("kind", "CITIZEN", "login", number, "name", "", "mobile", number);
                users.add(user);
            }
            return user == null ? fail("This mobile number is not registered with SDERF") : sendOtp(user);
        }
        if (app.equals("REVENUE") || app.equals("WRD")) {
            JSONObject user = find(app, "login", r.str("user"));
            if (user == null || !user.getString("pass").equals(r.str("pass")))
                return fail("Invalid user name or password");
            return ok("Login successful", o("name", user.get("name"), "mobile", user.get("mobile"),
                    "type", user.get("type"), "dist_name", Seed.name(Seed.DISTRICTS, user.getString("dist_cd")),
                    "dist_cd", user.get("dist_cd"), "token", s.login(user)));
        }
        JSONObject user = find("PATWARI", "login", r.str("user"));
        return user == null ? fail("Patwari user name not found") : sendOtp(user);
    }

    /** Makes a 4-digit OTP, prints it (the SMS gateway's part) and answers the OTP session token. */
    private JSONObject sendOtp(JSONObject user) throws JSONException {
        String otp = String.format(Locale.US, "%04d", random.nextInt(10000)), token = UUID.randomUUID().toString();
        pending.put(token, new JSONObject[]{user, o("otp", otp)});
        s.otps.put(user.getString("login"), otp);
        System.out.println("OTP for " + user.getString("login") + ": " + otp);
        return ok("OTP sent to your registered mobile number", token);
    }

    /** The right OTP turns the OTP session token into the login's session token. */
    private JSONObject verifyOtp(StubServer.Req r) throws JSONException {
        JSONObject[] p = pending.get(r.str("token"));
        if (p == null) return fail("Invalid OTP request, please login again");
        if (!p[1].getString("otp").equals(r.str("otp"))) return fail("Wrong OTP, please try again");
        pending.remove(r.str("token"));
        s.sessions.put(r.str("token"), p[0]);
        return ok("OTP verified successfully", profile(p[0]));
    }

    /** The user in the shape OTPActivity reads: staff with emp_no, patwari with ri_circle_code, citizen plain. */
    private static JSONObject profile(JSONObject u) throws JSONException {
        JSONObject p = o("name", u.get("name"), "mobile", u.get("mobile"));
        String kind = u.getString("kind");
        if (kind.equals("CITIZEN")) return p;
        named(p, u, "dist_cd", Seed.DISTRICTS);
        if (kind.equals("PATWARI")) {
            for (String key : new String[]{"bhu_code", "halka_number", "ri_circle_code"}) p.put(key, u.get(key));
            named(p, u, "teh_cd", Seed.TEHSILS);
            return p;
        }
        named(p.put("emp_no", u.get("emp_no")).put("work", u.get("type")), u, "designation_id", Seed.DESIGNATIONS);
        named(p, u, "charge_id", Seed.CHARGES);
        return named(p, u, "team_id", Seed.TEAMS);
    }

    /** Puts the user's code of a list (dist_cd, team_id, ...) and its name (dist_name, team_name, ...). */
    private static JSONObject named(JSONObject p, JSONObject u, String key, String[][] rows) throws JSONException {
        return p.put(key, u.get(key)).put(key.replaceAll("_(id|cd)$", "_name"), Seed.name(rows, u.getString(key)));
    }

    /** Staff send name, district, designation, charge and team; WRD users only the name. */
    private JSONObject update(StubServer.Req r) throws JSONException {
        String name = r.str("emp_name").trim();
        if (name.isEmpty()) return fail("Please enter the name");
        String[] keys = {"dist_cd", "designation_id", "charge_id", "team_id"};
        String[][][] lists = {Seed.DISTRICTS, Seed.DESIGNATIONS, Seed.CHARGES, Seed.TEAMS};
        for (int i = 0; i < keys.length; i++)
            if (r.body.has(keys[i]) && Seed.row(lists[i], r.str(keys[i])) == null) return fail("Unknown " + keys[i]);
        r.user.put("name", name);
        for (String key : keys) if (r.body.has(key)) r.user.put(key, r.str(key));
        return ok("Profile updated successfully");
    }

    /** Villages and towns whose name holds the typed text, with their district and place. */
    private JSONObject places(StubServer.Req r) throws JSONException {
        String text = r.str("text").trim().toLowerCase(Locale.US);
        JSONArray list = new JSONArray();
        for (String[][] rows : new String[][][]{Seed.VILLAGES, Seed.TOWNS})
            for (String[] p : rows)
                if (!text.isEmpty() && p[1].toLowerCase(Locale.US).contains(text) && list.length() < 10) {
                    String district = rows == Seed.TOWNS ? p[2] : Seed.row(Seed.TEHSILS, p[2])[2];
                    list.put(o("name", p[1], "dist", Seed.name(Seed.DISTRICTS, district), "lat", p[3], "lng", p[4]));
                }
        return ok("", list);
    }

    /** The user's designation allows it when it lies in from..to. */
    static boolean rank(JSONObject user, int from, int to) {
        int d = user.optInt("designation_id", 0);
        return d >= from && d <= to;
    }
}
