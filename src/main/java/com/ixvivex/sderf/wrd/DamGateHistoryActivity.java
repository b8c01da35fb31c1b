/*
 * Lists reservoir records between two chosen dates. The from field is filled by
 * Utility.setPreviousDate with 10 and the to field with the current date. Picking either date
 * calls refresh, which posts both dates to "getReservoirList" through ApiCaller. onResponse turns
 * the JSON reply into Reservoir objects for the ReservoirAdapter, and the empty view shows
 * whenever the list has no rows.
 */
package com.ixvivex.sderf.wrd;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DamGateHistoryActivity extends BaseActivity implements ApiListener {
    private ReservoirAdapter reservoirAdapter;
    private EditText editTextDateFrom, editTextDateTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrd_reservoir_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.gate_detail);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        editTextDateFrom = findViewById(R.id.editTextDateFrom);
        editTextDateTo = findViewById(R.id.editTextDateTo);
        Utility.setPreviousDate(editTextDateFrom, 10);
        Utility.setCurrentDate(editTextDateTo);

        // Every date pick sends a new request, so the list always follows the latest range.
        editTextDateFrom.setOnClickListener(view -> {
            Utility.setDate(editTextDateFrom, value -> refresh());
        });
        editTextDateTo.setOnClickListener(view -> {
            Utility.setDate(editTextDateTo, value -> refresh());
        });
        reservoirAdapter = new ReservoirAdapter(this);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(reservoirAdapter);
        listView.setEmptyView(findViewById(R.id.viewEmpty));

        refresh();
    }

    private void refresh() {
        Data data = new Data();
        // Sends each field's tag, the stored date form set by the Utility helpers, not the visible
        // text.
        data.put("from", editTextDateFrom.getTag().toString());
        data.put("to", editTextDateTo.getTag().toString());
        // Identifier 1 ties this request to its reply in onResponse; the please_wait string is
        // passed along with it.
        new ApiCaller(this, 1, data.toString(), getString(R.string.please_wait)).start("getReservoirList");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResponse(String response, int identifier) {
        if (identifier == 1) {
            try {
                // Clearing before parsing means a failed or unsuccessful reply leaves the list
                // empty.
                reservoirAdapter.clear();
                List<Reservoir> reservoirs = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject scheme = data.getJSONObject(i);
                        // Values go in the order d8, d12, d16, d20, d24, d4, date, rain_fall,
                        // which must match the Reservoir constructor's parameter order. A missing
                        // key throws JSONException, and then no row from this reply is added.
                        reservoirs.add(new Reservoir(
                                scheme.getString("d8"),
                                scheme.getString("d12"),
                                scheme.getString("d16"),
                                scheme.getString("d20"),
                                scheme.getString("d24"),
                                scheme.getString("d4"),
                                scheme.getString("date"),
                                scheme.getString("rain_fall")
                        ));
                    }
                } else {
                    // When success is false the server's message is shown, and the empty list is
                    // still added below.
                    Utility.show(this, jsonObject.getString("message"));
                }
                reservoirAdapter.addAll(reservoirs);
            } catch (Exception e) {
                // Any parsing error is reported through Utility.show, and the list stays cleared.
                Utility.show(this, e);
            }
        }
    }
}
