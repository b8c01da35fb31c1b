/*
 * Shows reservoir history between two chosen dates. The from field is initialised through
 * setPreviousDate with 10 and the to field through setCurrentDate. Tapping either field calls
 * Utility.setDate with a callback that runs refresh. refresh posts both dates to getReservoirList,
 * and onResponse rebuilds the adapter's contents from the returned array.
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

public class ReservoirListActivity extends BaseActivity implements ApiListener {
    private EditText editTextDateFrom;
    private EditText editTextDateTo;
    private ReservoirAdapter reservoirAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrd_reservoir_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.reservoir_detail);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        editTextDateFrom = findViewById(R.id.editTextDateFrom);
        editTextDateTo = findViewById(R.id.editTextDateTo);
        Utility.setPreviousDate(editTextDateFrom, 10);
        Utility.setCurrentDate(editTextDateTo);
        editTextDateFrom.setOnClickListener(view -> Utility.setDate(editTextDateFrom, view1 -> refresh()));
        editTextDateTo.setOnClickListener(view -> Utility.setDate(editTextDateTo, view1 -> refresh()));
        reservoirAdapter = new ReservoirAdapter(this);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(reservoirAdapter);
        // While the adapter has no rows, the list shows viewEmpty instead, which also covers
        // failed loads because onResponse clears first.
        listView.setEmptyView(findViewById(R.id.viewEmpty));
        refresh();
    }

    private void refresh() {
        Data data = new Data();
        // The dates come from each field's tag rather than its text; a null tag would throw a
        // NullPointerException here, before any request is made.
        data.put("from", editTextDateFrom.getTag().toString());
        data.put("to", editTextDateTo.getTag().toString());
        ApiCaller apiCaller = new ApiCaller(this, 1, data.toString(), getString(R.string.please_wait));
        apiCaller.start("getReservoirList");
    }

    @Override
    public void onResponse(String response, int requestCode) {
        switch (requestCode) {
            case 1:
                try {
                    // Clearing before parsing means any failure, whether success is false or the
                    // reply is malformed, leaves an empty list rather than stale rows.
                    reservoirAdapter.clear();
                    List<Reservoir> reservoirs = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        JSONObject item;
                        // Rows are collected locally and added in one call. A single item missing
                        // a key throws before addAll, so none of that reply's rows are shown.
                        for (int i = 0; i < data.length(); i++) {
                            item = data.getJSONObject(i);
                            reservoirs.add(new Reservoir(
                                    item.getString("d8"),
                                    item.getString("d12"),
                                    item.getString("d16"),
                                    item.getString("d20"),
                                    item.getString("d24"),
                                    item.getString("d4"),
                                    item.getString("date"),
                                    item.getString("rain_fall")
                            ));
                        }
                    } else
                        Utility.show(this, jsonObject.getString("message"));
                    // Also runs for a reply whose success is false, adding an empty list, so the
                    // adapter is notified either way.
                    reservoirAdapter.addAll(reservoirs);
                } catch (Exception exception) {
                    Utility.show(this, exception);
                }
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
