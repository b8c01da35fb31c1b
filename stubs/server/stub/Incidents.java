/*
 * Part of the stub server (stub.StubServer) for the app's REST service: incidents with their photos, reports,
 * instructions, resource requests, weather reports, dam observations, blocked roads and the dashboard call.
 */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.now;
import static stub.StubServer.o;
import static stub.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Keeps incidents, their follow-up reports, blocked roads and other submissions in in-memory
 * lists, and serves them as named calls registered on the shared StubServer. The constructor seeds
 * two incidents, then binds each call name to a lambda or method. Each handler checks the request
 * body (read through r.str and r.body) and the caller (r.user), and answers with ok or fail.
 * Incident ids and blocked-road ids come from the one counter next, so the two kinds never share a
 * number. Photos pass through s.savePhoto, and only the string it returns is kept.
 */
final class Incidents {
    private final StubServer s;
    /** Rows in the keys getIncidentInfo answers, newest last. */
    private final List<JSONObject> incidents = new ArrayList<>();
    /** stored: instructions, resource requests and dam observations as sent */
    private final List<JSONObject> reports = new ArrayList<>(), stored = new ArrayList<>(), weather = new ArrayList<>(),
            roads = new ArrayList<>();
    /**
     * Pre-incremented before each use, so the first seeded incident gets sid 1001 and the second
     * 1002; blocked roads draw from the same counter.
     */
    private int next = 1000;

    Incidents(StubServer s) throws JSONException {
        this.s = s;
        // The first seed comes with a generated photo and keeps the status 1 that add gives every
        // incident.
        add(o("dist_cd", "9", "teh_cd", "901", "village_cd", "90101", "incident_address", "Ratibad, Bhopal",
                "incident_type", "1", "incident_detail", "Low bridge flooded after heavy rain", "incident_datetime",
                LocalDate.now().minusDays(1) + " 18:30", "latitude", 23.185, "longitude", 77.337, "community_type", 1,
                "label_id", "2", "no_of_affected_person", "12"), o("name", "Ravi Sharma", "mobile", "9000000001"),
                s.savePhoto(photo(), "incident"));
        // add returns the sid, and incident() turns it back into the stored row so its status can
        // be set to 4 afterwards; this seed has an empty photo string.
        incident(add(o("dist_cd", "22", "townid", "22001", "incident_address", "Palasia, Indore", "incident_type", "2",
                "incident_detail", "Kitchen fire at a hostel put out", "incident_datetime", LocalDate.now().minusDays(3) + " 09:15",
                "latitude", 22.724, "longitude", 75.886, "community_type", 2, "label_id", "1", "no_of_affected_person", "3"),
                o("name", "Amit Verma", "mobile", "9000000002"), "")).put("status", "4");
        s.api("getIncidentInfo", r -> {
            JSONArray list = new JSONArray();
            // Walks the list backwards because rows are appended, so the answer lists the newest
            // first, e.g. 1002 before 1001 right after start-up.
            for (int i = incidents.size() - 1; i >= 0; i--) list.put(incidents.get(i));
            return ok("", list);
        });
        s.api("insertIncidentInfoCopy", this::insert);
        s.api("updateIncidentStatus", this::status);
        // An sid of 0 gives every report; see select.
        s.api("getIncidentReport", r -> ok("", new JSONArray(select(reports, r.str("sid")))));
        s.api("insertIncidentReport", r -> {
            // The incident check comes before the remark check, so an unknown sid gets Incident
            // not found even when the remark is also empty.
            if (incident(r.str("sid")) == null) return fail("Incident not found");
            if (r.str("remark").trim().isEmpty()) return fail("Please enter the remark");
            // The author name comes from the caller's profile, not from the body; the photo is
            // saved with kind report.
            reports.add(o("sid", r.str("sid"), "remark", r.str("remark"), "emp_name", r.user.optString("name"),
                    "reportimage", s.savePhoto(r.str("incidentimage"), "report"), "inserteddate", now()));
            return ok("Report added successfully");
        });
        s.api("insertInstructionInfo", r -> {
            // Only designation ids 32 to 37 may send instructions; a caller without designation_id
            // counts as 0 and is refused.
            if (!Accounts.rank(r.user, 32, 37)) return fail("Your designation may not send instructions");
            if (Seed.row(Seed.TEAMS, r.str("team_id")) == null) return fail("Please select the team");
            if (r.str("instruction").trim().isEmpty()) return fail("Please enter the instruction");
            store(r, "instruction");
            return ok("Instruction sent to " + Seed.name(Seed.TEAMS, r.str("team_id")));
        });
        s.api("insertResourceInfo", r -> {
            // The key is read as reource_type; a body that spells it any other way fails this
            // check.
            if (Seed.row(Seed.RESOURCE_TYPES, r.str("reource_type")) == null) return fail("Unknown resource type");
            // A missing or non-numeric quantity reads as 0 and is refused, so the getInt in the
            // answer below always finds a number.
            if (r.body.optInt("quantity", 0) < 1) return fail("Please enter the quantity");
            store(r, "request");
            return ok("Request sent for " + r.body.getInt("quantity") + " " + Seed.name(Seed.RESOURCE_TYPES, r.str("reource_type")));
        });
        s.api("insertWheatherInfo", r -> {
            // Both hour fields must be at least 1; a missing one reads as 0 and fails.
            if (r.str("wheathertype").isEmpty() || r.body.optInt("whrfrom_hrs", 0) < 1 || r.body.optInt("expectation_hour", 0) < 1)
                return fail("Please fill the weather status and hours");
            // The same row object goes into both stored and weather, so the date put here shows in
            // both; it is today's date in ISO form yyyy-MM-dd.
            weather.add(store(r, "weather").put("date", LocalDate.now().toString()));
            return ok("Weather report saved");
        });
        s.api("getWheatherInfo", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject w : select(weather, r.str("sid")))
                if (w.getString("date").equals(r.str("date"))) list.put(w);
            return ok("", list);
        });
        s.api("insertDamOpeningDtls", r -> {
            String[] dam = Seed.row(Seed.DAMS, r.str("dam_id"));
            if (dam == null) return fail("Please select the dam");
            // dam[3] holds the dam's gate count: with 4 gates, noofgateopen 5 is refused and 4
            // accepted, while a missing value reads as 0 and passes.
            if (r.body.optInt("noofgateopen", 0) > Integer.parseInt(dam[3])) return fail(dam[1] + " has only " + dam[3] + " gates");
            store(r, "dam");
            return ok("Observation saved for " + dam[1]);
        });
        s.api("insertBlockedRoad", this::block);
        s.api("getBlockedRoadInfo", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject road : select(roads, r.str("sid")))
                list.put(copy(road).put("my", String.valueOf(road.getString("owner").equals(r.user.optString("login")))));
            return ok("", list);
        });
        s.api("clearBlockedRoad", r -> {
            // Removing inside the for-each loop is fine only because the handler returns right
            // after the remove, so iteration never goes on.
            for (JSONObject road : roads)
                if (road.getString("block_id").equals(r.str("block_id"))) {
                    // Ownership is compared by login, the same value block stores as owner.
                    if (!road.getString("owner").equals(r.user.optString("login")))
                        return fail("Only the officer who reported this road can clear it");
                    roads.remove(road);
                    return ok("Road cleared");
                }
            return fail("Blocked road not found");
        });
        s.api("dashboard", r -> {
            int blocked = 0;
            for (JSONObject road : roads)
                if (r.user.optString("dist_cd").isEmpty() || road.getString("dist_cd").equals(r.user.optString("dist_cd"))) blocked++;
            // v_code can be set through the system property sderf.stub.vcode and is 13 otherwise;
            // blockedRoad is sent as a string.
            return ok("", o("v_code", Integer.getInteger("sderf.stub.vcode", 13), "v_title", "Update available",
                    "v_msg", "A new version of the app is available. Please update to continue.", "v_ok", "Update",
                    "v_link", "market://details?id=com.ixvivex.sderf", "blockedRoad", String.valueOf(blocked)));
        });
    }

    /** The seeded incident's photo: a plain blue PNG, in base64 as the app sends photos. */
    private static String photo() {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so photo() can be called from the
            // constructor, which declares only JSONException.
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        // Round-trips through text to get an independent object, so puts on the result leave the
        // original untouched.
        return new JSONObject(object.toString());
    }

    private JSONObject store(StubServer.Req r, String kind) throws JSONException {
        // The row is the copied body plus kind, the caller's login as by, and the time; it is
        // returned so the caller can add fields, as the weather call does with date.
        JSONObject row = copy(r.body).put("kind", kind).put("by", r.user.optString("login")).put("inserteddate", now());
        stored.add(row);
        return row;
    }

    /** All rows for sid "0", else the rows of that incident. */
    private static List<JSONObject> select(List<JSONObject> rows, String sid) {
        List<JSONObject> list = new ArrayList<>();
        // An sid of 0 matches all rows; a row without sid reads as an empty string and so matches
        // only an empty sid.
        for (JSONObject row : rows) if (sid.equals("0") || row.optString("sid").equals(sid)) list.add(row);
        return list;
    }

    private JSONObject incident(String sid) {
        // Linear search by sid; gives null when no incident has it.
        for (JSONObject i : incidents) if (i.optString("sid").equals(sid)) return i;
        return null;
    }

    /** Stores an incident as the app sends it, in the keys and names getIncidentInfo answers. */
    private String add(JSONObject in, JSONObject user, String photo) throws JSONException {
        // Incoming fields are read with optString, so missing ones become empty strings and
        // numbers are turned into text, e.g. latitude 23.185 is stored as "23.185"; community_type
        // defaults to 1.
        String sid = String.valueOf(++next);
        incidents.add(o("sid", sid, "community_type", in.optString("community_type", "1"),
                "incident_detail", in.optString("incident_detail"), "mobile", user.optString("mobile"),
                "dist_cd", in.optString("dist_cd"), "dist_nm_e", Seed.name(Seed.DISTRICTS, in.optString("dist_cd")),
                "teh_nm_e", Seed.name(Seed.TEHSILS, in.optString("teh_cd")), "vil_nm_e", Seed.name(Seed.VILLAGES, in.optString("village_cd")),
                "town_name_e", Seed.name(Seed.TOWNS, in.optString("townid")), "person_name", user.optString("name"),
                "incident_address", in.optString("incident_address"), "latitude", in.optString("latitude"),
                "longitude", in.optString("longitude"), "no_of_affected_person", in.optString("no_of_affected_person"),
                "incidentimage", photo, "incedent_type", Seed.name(Seed.INCIDENT_TYPES, in.optString("incident_type")),
                "label_name", Seed.name(Seed.LABELS, in.optString("label_id")), "reported_datetime", now(),
                "incident_datetime", in.optString("incident_datetime"), "status", "1"));
        return sid;
    }

    private JSONObject insert(StubServer.Req r) throws JSONException {
        // Checks run in this order and the first failure is the answer; latitude only has to be
        // present, not valid.
        if (Seed.row(Seed.DISTRICTS, r.str("dist_cd")) == null) return fail("Please select the district");
        if (Seed.row(Seed.INCIDENT_TYPES, r.str("incident_type")) == null) return fail("Please select the incident type");
        if (Seed.row(Seed.LABELS, r.str("label_id")) == null) return fail("Please select the level");
        if (r.str("incident_detail").trim().isEmpty() || !r.body.has("latitude")) return fail("Please fill the incident detail and location");
        String photo = s.savePhoto(r.str("incidentimage"), "incident");
        String sid = add(r.body, r.user, photo);
        // The optional second photo is added to the stored row after add, found again through its
        // new sid.
        if (!r.str("incidentimage2").isEmpty()) incident(sid).put("incidentimage2", s.savePhoto(r.str("incidentimage2"), "incident"));
        return ok("Incident reported successfully, incident no. " + sid);
    }

    private JSONObject status(StubServer.Req r) throws JSONException {
        // The incident is looked up before the rank check, so an unknown sid gets Incident not
        // found whatever the caller's designation.
        JSONObject incident = incident(r.str("sid"));
        if (incident == null) return fail("Incident not found");
        // Designation ids 32 to 39 may change the status, a wider range than the 32 to 37 allowed
        // for instructions.
        if (!Accounts.rank(r.user, 32, 39)) return fail("Your designation may not change the status");
        // Exactly one digit from 1 to 4 is accepted; 0, 5 or 12 are refused.
        if (!r.str("status").matches("[1-4]")) return fail("Please select the status");
        incident.put("status", r.str("status"));
        return ok("Status updated");
    }

    /** The app's from point (latitude, longitude) is answered as frmlatitude, frmlongitude. */
    private JSONObject block(StubServer.Req r) throws JSONException {
        // The district is read from distrct_code and kept in the row as dist_cd, the key that
        // dashboard counts by.
        if (Seed.row(Seed.DISTRICTS, r.str("distrct_code")) == null) return fail("Please select the district");
        if (r.str("roadtype").isEmpty() || r.str("blockedfrom").isEmpty() || r.str("blockedto").isEmpty())
            return fail("Please fill the road and its two places");
        // getDouble throws JSONException when any of the four coordinates is missing or not a
        // number, even after the checks above have passed; owner is what clearBlockedRoad and the
        // my flag compare against.
        roads.add(o("block_id", String.valueOf(++next), "sid", r.str("sid"), "blockedfrom", r.str("blockedfrom"),
                "blockedto", r.str("blockedto"), "dist_cd", r.str("distrct_code"),
                "dist_nm_e", Seed.name(Seed.DISTRICTS, r.str("distrct_code")), "inserteddate", now(), "place", r.str("place"),
                "roadtype", r.str("roadtype"), "broot", r.str("broot"), "region", r.str("region"),
                "frmlatitude", r.body.getDouble("latitude"), "frmlongitude", r.body.getDouble("longitude"),
                "tolatitude", r.body.getDouble("tolatitude"), "tolongitude", r.body.getDouble("tolongitude"),
                "owner", r.user.optString("login")));
        return ok("Blocked road saved");
    }
}
