/*
 * Collects one gate-opening record (gate count, opening position, discharge in two units, date,
 * time and water level) and posts it to the server. Each time the screen resumes it fetches
 * reservoir details, which cap the gate count field and label the dam with its total gates. Typing
 * a discharge in cumecs keeps the cusecs field filled automatically, so both values go in the
 * payload. The submit button's tag is a busy flag shared by the click handler and the reply
 * callback, and it blocks a second submission while one is pending.
 */
package com.ixvivex.sderf.wrd;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.InputFilterMinMax;
import com.ixvivex.sderf.core.Utility;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class GateOpeningActivity extends BaseActivity {

    /**
     * Inputs read as text at submit time; the cusecs field is also written by the watcher on the
     * cumecs field.
     */
    private EditText editTextNGO, editTextPO, editTextDCM, editTextDCS, editTextWaterLevel;
    private TextView textViewDamInfo;
    private EditText editTextDate, editTextTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrd_gate_opening);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.gate_opening_detail);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        editTextNGO = findViewById(R.id.editTextNGO);
        editTextPO = findViewById(R.id.editTextPO);
        editTextDCM = findViewById(R.id.editTextDCM);
        editTextDCS = findViewById(R.id.editTextDCS);
        editTextWaterLevel = findViewById(R.id.editTextWaterLevel);
        textViewDamInfo = findViewById(R.id.textViewDamInfo);

        editTextDCM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes cusecs after every edit by multiplying the cumecs value by 35.315, the
            // number of cubic feet in a cubic metre, and formats it to three decimals with a UK
            // locale so the separator is a dot. For example, 2 becomes "70.630". Text that does
            // not parse, including an empty field, blanks the cusecs field, which then fails the
            // submit check.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    double dcm = Double.parseDouble(editTextDCM.getText().toString());
                    double dcs = dcm * 35.315;
                    editTextDCS.setText(String.format(Locale.UK, "%.3f", dcs));
                } catch (Exception e) {
                    editTextDCS.setText("");
                }
            }
        });

        editTextDate = findViewById(R.id.editTextDate);
        editTextTime = findViewById(R.id.editTextTime);

        // Both fields start at the current date and time, and tapping either one opens a picker
        // that rewrites it; the empty callbacks mean nothing else reacts to the change.
        Utility.setCurrentDate(editTextDate);
        Utility.setCurrentTimeOnly(editTextTime);

        editTextDate.setOnClickListener(view -> Utility.setDate(editTextDate, view1 -> {}));
        editTextTime.setOnClickListener(view -> Utility.setTime(editTextTime, view1 -> {}));

        Button buttonSubmit = findViewById(R.id.buttonSubmit);
        // A non-null tag means a request is in flight. Every validation exit below resets it to
        // null so the user can correct the input and retry, while a successful save leaves it set
        // until the activity closes.
        buttonSubmit.setOnClickListener(view -> {
            if (buttonSubmit.getTag() != null)
                return;
            buttonSubmit.setTag(1);

            String nog = editTextNGO.getText().toString();
            if (nog.isEmpty()) {
                Utility.show(GateOpeningActivity.this, Utility.check(GateOpeningActivity.this, R.string.no_of_gate_opened));
                buttonSubmit.setTag(null);
                return;
            }

            String po = editTextPO.getText().toString();
            if (po.isEmpty()) {
                Utility.show(GateOpeningActivity.this, Utility.check(GateOpeningActivity.this, R.string.position_of_opening_m));
                buttonSubmit.setTag(null);
                return;
            }

            String dcm = editTextDCM.getText().toString();
            if (dcm.isEmpty()) {
                Utility.show(GateOpeningActivity.this, Utility.check(GateOpeningActivity.this, R.string.discharge_in_cumecs));
                buttonSubmit.setTag(null);
                return;
            }

            String dcs = editTextDCS.getText().toString();
            if (dcs.isEmpty()) {
                Utility.show(GateOpeningActivity.this, Utility.check(GateOpeningActivity.this, R.string.discharge_in_cusecs));
                buttonSubmit.setTag(null);
                return;
            }

            // The submitted date and time come from the views' tags rather than their visible
            // text; a field whose tag was never set stops submission with a prompt.
            if (editTextDate.getTag() == null) {
                Utility.show(GateOpeningActivity.this, Utility.check(GateOpeningActivity.this, R.string.actual_date_of_gate_opening));
                buttonSubmit.setTag(null);
                return;
            }
            String date = editTextDate.getTag().toString();

            if (editTextTime.getTag() == null) {
                Utility.show(GateOpeningActivity.this, Utility.check(GateOpeningActivity.this, R.string.actual_time_of_gate_opening));
                buttonSubmit.setTag(null);
                return;
            }
            String time = editTextTime.getTag().toString();

            String wl = editTextWaterLevel.getText().toString();
            if (wl.isEmpty()) {
                Utility.show(GateOpeningActivity.this, Utility.check(GateOpeningActivity.this, R.string.water_level));
                buttonSubmit.setTag(null);
                return;
            }

            // Maps each field to its server key; every value is sent as the string exactly as
            // entered.
            Data data = new Data();
            data.put("opened", nog);
            data.put("position", po);
            data.put("disc_cumecs", dcm);
            data.put("disc_cusecs", dcs);
            data.put("date", date);
            data.put("time", time);
            data.put("water_level", wl);

            // The reply is parsed as JSON with a boolean "success" and a "message". On success a
            // dialog appears whose OK closes the screen; a false flag or an unparseable reply
            // shows the problem and re-enables the button.
            ApiCaller apiCaller = new ApiCaller(GateOpeningActivity.this, (response, req_code) -> {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        Utility.show(GateOpeningActivity.this, "Successfully saved", result.getString("message"), "OK", view1 -> finish(), false);
                    } else {
                        Utility.show(GateOpeningActivity.this, result.getString("message"));
                        buttonSubmit.setTag(null);
                    }
                } catch (Exception e) {
                    Utility.show(GateOpeningActivity.this, e);
                    buttonSubmit.setTag(null);
                }
            }, 1, data.toString(), getString(R.string.please_wait));
            apiCaller.start("saveGateOpening_OLD");
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the fetch runs on every resume and not just once, the gate cap and dam label are
        // refreshed whenever the user returns, for example from the history list.
        refresh();
    }

    /**
     * Requests reservoir details. On success "gate_count" sets the gate count field's bounds to 0
     * and that count (a count of 6 gives 0 and 6), and the label shows the dam name followed by
     * the count.
     */
    private void refresh() {
        ApiCaller apiCaller = new ApiCaller(GateOpeningActivity.this, (response, req_code) -> {
            try {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("success")) {
                    JSONObject details = result.getJSONObject("data");
                    int tg = details.getInt("gate_count");
                    editTextNGO.setFilters(new InputFilter[]{new InputFilterMinMax(0, tg)});
                    textViewDamInfo.setText(String.format("%s [Total %s Gates]", details.getString("dam_name"), details.optString("gate_count")));
                } else {
                    Utility.show(GateOpeningActivity.this, result.getString("message"));
                }
            } catch (Exception e) {
                Utility.show(GateOpeningActivity.this, e);
            }
        }, 1, null, getString(R.string.please_wait));
        apiCaller.start("getReservoirDetail/3");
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
            // The list item opens the gate history screen; every item, this one included, still
            // goes to the superclass handler, whose result is returned.
            Utility.open(this, DamGateHistoryActivity.class);
        }

        return super.onOptionsItemSelected(item);
    }
}
