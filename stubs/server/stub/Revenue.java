/*
 * Part of the stub server (stub.StubServer) for the app's REST service: the revenue forms Ka, Kha, Ga and Gha,
 * checked and stored as sent. is_null 0 is a nil report (tehsil and date only), 1 a report with data.
 * Tests read what it holds with Revenue.forms() (the stub's own path stub/forms).
 */
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.now;
import static stub.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Revenue {
    private final List<JSONObject> forms = new ArrayList<>();

    Revenue(StubServer s) {
        s.api("saveKa", r -> save(r, "Ka", "vil_code fer inj_no lightning miss_no anim_loss house_fully house_partial remark"));
        s.api("saveKhaGa", r -> {
            int type = r.body.optInt("type", 0);
            if (type != 1 && type != 2) return fail("Unknown form type");
            return save(r, type == 1 ? "Kha" : "Ga", "vil_code name age f_name fund address remark");
        });
        s.api("saveGha", r -> save(r, "Gha", "vil_code vil_name vil_count tsa nac t11_25 t11_33 t11_50 t12_25 t12_33 "
                + "t12_50 t21_25 t21_33 t21_50 t22_25 t22_33 t22_50 rs remark"));
        s.open("stub/forms", r -> ok("", new JSONArray(forms)));
    }

    /** The forms the stub server holds, oldest first: each as sent, with "form", "by" and "inserteddate". */
    public static JSONArray forms() throws IOException, JSONException {
        try (InputStream in = new URL(StubServer.start() + StubServer.REST + "stub/forms").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }

    private JSONObject save(StubServer.Req r, String form, String keys) throws JSONException {
        if (!r.user.optString("type").equals("7")) return fail("Only revenue officers may send this form");
        String[] tehsil = Seed.row(Seed.TEHSILS, r.str("teh_cd"));
        if (tehsil == null || !tehsil[2].equals(r.user.optString("dist_cd"))) return fail("Please select a tehsil of your district");
        if (!r.str("date_time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) return fail("Please select the date and time");
        if (r.body.optInt("is_null", -1) == 1) {
            for (String key : keys.split(" "))
                if (!key.isEmpty() && r.str(key).trim().isEmpty()) return fail("Please fill " + key);
            for (String village : r.str("vil_code").split(",")) {
                String[] row = Seed.row(Seed.VILLAGES, village);
                if (!village.isEmpty() && (row == null || !row[2].equals(r.str("teh_cd"))))
                    return fail("Village " + village + " is not in the tehsil");
            }
        } else if (r.body.optInt("is_null", -1) != 0) return fail("is_null must be 0 or 1");
        forms.add(new JSONObject(r.body.toString()).put("form", form).put("by", r.user.optString("login")).put("inserteddate", now()));
        return ok("Form " + form + " saved successfully");
    }
}
