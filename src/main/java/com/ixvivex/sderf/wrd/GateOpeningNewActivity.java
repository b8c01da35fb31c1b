/*
 * Records the opening or closing of several dam gates in one submission, with each gate entered as
 * a row in a list adapter. A radio group picks the operation type, which retitles the screen,
 * clears the count and passes the type to the adapter; typing a count rebuilds the adapter with
 * that many blank rows. Reservoir details fetched at start supply the gate choices and the upper
 * bound on the count. On submit every row is checked, gate numbers must be distinct, and the rows
 * are posted together with the water level and the type.
 */
package com.ixvivex.sderf.wrd;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.InputFilterMinMax;
import com.ixvivex.sderf.core.MyTextWatcher;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GateOpeningNewActivity extends BaseActivity implements ApiListener {

    private EditText editTextNGO;
    private TextView textViewNGO;
    private TextView textViewDamInfo;
    private DamGateEntryAdapter damGateEntryAdapter;
    private EditText editTextWaterLevel;

    /**
     * Operation type, taken from the checked radio button's tag: "1" means opening and any other
     * value means closing, as updateUI and the position prompt treat it.
     */
    private String type = "1";
    /**
     * Number of rows requested; the count field's watcher keeps it in step and refreshGate reads
     * it.
     */
    private int nog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrd_gate_opening_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        editTextNGO = findViewById(R.id.editTextNGO);
        // The bounds start at 0 and 0 and are replaced with 1 and the gate count once reservoir
        // details load in onResponse.
        editTextNGO.setFilters(new InputFilter[]{new InputFilterMinMax(0, 0)});
        textViewDamInfo = findViewById(R.id.textViewDamInfo);
        editTextWaterLevel = findViewById(R.id.editTextWaterLevel);
        textViewNGO = findViewById(R.id.textViewNGO);

        damGateEntryAdapter = new DamGateEntryAdapter(this, type);
        ((ListView) findViewById(R.id.listView)).setAdapter(damGateEntryAdapter);

        // Any change to the count rebuilds the rows from scratch, so rows already filled in are
        // lost; text that does not parse, such as an empty field, gives zero rows.
        editTextNGO.addTextChangedListener(new MyTextWatcher(editTextNGO) {
            @Override
            protected void afterTextChanged(View editText, String s) {
                try {
                    nog = Integer.parseInt(s);
                } catch (Exception e) {
                    nog = 0;
                }
                refreshGate();
            }
        });

        Button buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(v -> {

            // The tag blocks repeat clicks while a save is pending, and every early return below
            // clears it.
            if (buttonSubmit.getTag() != null)
                return;
            buttonSubmit.setTag(1);

            Data data = new Data();
            JSONArray ja = new JSONArray();
            // An empty adapter means no count, or a count of zero, was entered, and this is
            // reported as a missing gate count.
            if (damGateEntryAdapter.getCount() == 0) {
                Utility.show(this, Utility.check(this, R.string.no_of_gate_opened));
                buttonSubmit.setTag(null);
                return;
            }

            // Rows are checked in order and the first problem stops everything: gate, position,
            // both discharges, then duplicates. The position prompt names opening or closing
            // according to the type.
            for (int i = 0; i < damGateEntryAdapter.getCount(); i++) {
                DamGate dg = damGateEntryAdapter.getItem(i);

                if (dg.getGateNumber().isEmpty()) {
                    Utility.show(this, Utility.select(this, R.string.gate));
                    buttonSubmit.setTag(null);
                    return;
                }

                if (dg.getPosition().isEmpty()) {
                    Utility.show(this, Utility.check(this, type.equals("1") ? R.string.position_of_opening_m : R.string.position_of_closing_m));
                    buttonSubmit.setTag(null);
                    return;
                }

                if (dg.getDcm().isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.discharge_in_cumecs));
                    buttonSubmit.setTag(null);
                    return;
                }

                if (dg.getDcs().isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.discharge_in_cusecs));
                    buttonSubmit.setTag(null);
                    return;
                }

                // Compares this row against every other row. With gates "2", "5", "2", row 0
                // already matches row 2 and submission stops. Skipping i == j keeps a row from
                // matching itself.
                for (int j = 0; j < damGateEntryAdapter.getCount(); j++) {
                    DamGate dg2 = damGateEntryAdapter.getItem(j);
                    if (dg.getGateNumber().equals(dg2.getGateNumber()) && i != j) {
                        Utility.show(this, "Duplicate Gate Number selected.");
                        buttonSubmit.setTag(null);
                        return;
                    }
                }

                // Each row's date and time are sent as the row holds them and are not checked
                // here.
                Data d = new Data();
                d.put("gateNumber", dg.getGateNumber());
                d.put("position", dg.getPosition());
                d.put("date", dg.getDate());
                d.put("time", dg.getTime());
                d.put("discharge_in_cumecs", dg.getDcm());
                d.put("discharge_in_cusecs", dg.getDcs());
                ja.put(d.getJsonObject());
            }

            data.put("data", ja);

            // Water level is checked only after every row has passed and been serialised, so a
            // missing level is reported last.
            String wl = editTextWaterLevel.getText().toString();
            if (wl.isEmpty()) {
                Utility.show(this, Utility.check(this, R.string.water_level));
                buttonSubmit.setTag(null);
                return;
            }
            data.put("water_level", wl);
            data.put("type", type);

            // On success a dialog appears whose OK closes the screen, and the busy tag stays set;
            // a false flag or a bad reply shows the message and frees the button.
            ApiCaller apiCaller = new ApiCaller(GateOpeningNewActivity.this, (response, req_code) -> {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        Utility.show(GateOpeningNewActivity.this, "Successfully saved", result.getString("message"), "OK", view -> finish(), false);
                    } else {
                        Utility.show(GateOpeningNewActivity.this, result.getString("message"));
                        buttonSubmit.setTag(null);
                    }
                } catch (Exception e) {
                    Utility.show(this, e);
                    buttonSubmit.setTag(null);
                }
            }, 1, data.toString(), getString(R.string.please_wait));
            apiCaller.start("saveGateOpening");

        });

        // The listener is attached before the second button is checked, so that check fires it.
        // The type is read from the button's tag and updateUI runs, setting the title and clearing
        // any rows before the reservoir fetch starts.
        final RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            type = findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString();
            updateUI();
        });
        ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        refresh();
    }

    private void updateUI() {
        if (type.equals("1")) {
            setTitle(R.string.gate_opening_detail);
            textViewNGO.setText(R.string.no_of_gate_opened);
        } else {
            setTitle(R.string.gate_closing_detail);
            textViewNGO.setText(R.string.no_of_gate_closed);
        }
        // Clearing the count goes through the watcher, so nog drops to zero and the rows are
        // emptied before the adapter receives the new type.
        editTextNGO.setText("");
        damGateEntryAdapter.setType(type);
    }

    private void refresh() {
        // No callback is passed here, only request code 1; onResponse handles that code.
        ApiCaller apiCaller = new ApiCaller(GateOpeningNewActivity.this, 1, null, getString(R.string.please_wait));
        apiCaller.start("getReservoirDetail/2");
    }

    /**
     * Replaces the adapter's contents with nog new empty DamGate rows; when nog is 0 the list ends
     * up empty.
     */
    private void refreshGate() {
        damGateEntryAdapter.clear();
        List<DamGate> al = new ArrayList<>();
        for (int i = 0; i < nog; i++) {
            al.add(new DamGate());
        }
        damGateEntryAdapter.addAll(al);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_top, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemList) {
            Utility.open(this, DamGateHistoryActivity.class);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * For request code 1, builds the gate choices from "gates" as id/name pairs and hands them to
     * the adapter together with "gate_count". It then bounds the count field to 1 through that
     * count and labels the dam, for example "Dam [Total 4 Gates]". A false flag shows the server
     * message, a parse error shows the exception, and other codes are ignored.
     */
    @Override
    public void onResponse(String response, int req_code) {
        switch (req_code) {
            case 1:
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        JSONObject details = result.getJSONObject("data");

                        List<SpinnerItem> sis = new ArrayList<>();
                        JSONArray ja = details.getJSONArray("gates");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            sis.add(new SpinnerItem(jo.getString("id"), jo.getString("name")));
                        }

                        damGateEntryAdapter.setTotal(details.getInt("gate_count"), sis);

                        editTextNGO.setFilters(new InputFilter[]{new InputFilterMinMax(1, details.getInt("gate_count"))});
                        textViewDamInfo.setText(String.format("%s [Total %s Gates]", details.getString("dam_name"), details.optString("gate_count")));
                    } else {
                        Utility.show(this, result.getString("message"));
                    }
                } catch (Exception e) {
                    Utility.show(this, e);
                }
                break;
        }
    }
}
