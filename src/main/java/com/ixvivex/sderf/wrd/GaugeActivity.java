/*
 * Shows a gauge station's water-level readings in four fixed slots and lets the user submit a
 * reading into the slot the server marks as active. Each fetch posts the selected station id, then
 * rebuilds the station spinner, disables all four slots, enables only the active one and fills
 * every slot with its stored value. Changing the spinner selection triggers a new fetch, and a
 * successful save fetches again once the dialog is dismissed. The submit button's tag prevents
 * overlapping saves.
 */
package com.ixvivex.sderf.wrd;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.MainSpinnerAdapter;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.Utility;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GaugeActivity extends BaseActivity implements ApiListener {

    private AppCompatSpinner appCompatSpinner;
    private MainSpinnerAdapter mainSpinnerAdapter;
    /**
     * Four reading slots that match the server's "d8", "d12", "d16" and "d20" values; only the
     * slot named by "active" is editable.
     */
    private EditText editText8, editText12, editText16, editText20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrd_gauge);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.gauge_detail);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        editText8 = findViewById(R.id.editText8);
        editText12 = findViewById(R.id.editText12);
        editText16 = findViewById(R.id.editText16);
        editText20 = findViewById(R.id.editText20);
        appCompatSpinner = findViewById(R.id.appCompatSpinner);
        mainSpinnerAdapter = new MainSpinnerAdapter(this, Color.BLACK);
        appCompatSpinner.setAdapter(mainSpinnerAdapter);
        // Each selection fetches the readings for the newly selected station.
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // All slots start read-only, so nothing can be typed before the first reply says which one
        // is active.
        disableALL();

        Button buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(view -> {
            if (buttonSubmit.getTag() != null)
                return;
            buttonSubmit.setTag(1);

            // A negative position means the spinner has no items yet, and this is reported as no
            // station chosen.
            int pos = appCompatSpinner.getSelectedItemPosition();
            if (pos < 0) {
                Utility.show(GaugeActivity.this, Utility.select(GaugeActivity.this, R.string.gauge_station));
                buttonSubmit.setTag(null);
                return;
            }

            // The reading comes from the first enabled slot in the order 8, 12, 16, 20; since a
            // reply enables at most one slot, that is the active one. If none is enabled, wl stays
            // null and submission stops with the water-level prompt.
            String wl = null;

            if (editText8.isEnabled()) {
                wl = editText8.getText().toString();
            } else if (editText12.isEnabled()) {
                wl = editText12.getText().toString();
            } else if (editText16.isEnabled()) {
                wl = editText16.getText().toString();
            } else if (editText20.isEnabled()) {
                wl = editText20.getText().toString();
            }

            if (wl == null || wl.isEmpty()) {
                Utility.show(GaugeActivity.this, Utility.check(GaugeActivity.this, R.string.water_level));
                buttonSubmit.setTag(null);
                return;
            }

            // Only the station key and the value are sent; the slot itself is not part of the
            // payload.
            Data data = new Data();
            data.put("id", mainSpinnerAdapter.getItem(pos).getKeyString());
            data.put("water_level", wl);

            // On success the busy tag is cleared only when the dialog's OK is pressed, which also
            // reloads the readings so the saved value appears; the failure paths clear it at once.
            ApiCaller apiCaller = new ApiCaller(GaugeActivity.this, (response, req_code) -> {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        Utility.show(GaugeActivity.this, "Successfully saved", result.getString("message"), "OK", view1 -> {
                            buttonSubmit.setTag(null);
                            refresh();
                        }, false);
                    } else {
                        Utility.show(GaugeActivity.this, result.getString("message"));
                        buttonSubmit.setTag(null);
                    }
                } catch (Exception e) {
                    Utility.show(GaugeActivity.this, e);
                    buttonSubmit.setTag(null);
                }
            }, 1, data.toString(), getString(R.string.please_wait));
            apiCaller.start("saveGauge");
        });
        refresh();
    }

    /**
     * Posts the selected station to the gauge-detail endpoint with request code 1, which
     * onResponse handles.
     */
    private void refresh() {
        int pos = appCompatSpinner.getSelectedItemPosition();

        Data data = new Data();
        // Before any station is loaded the position is -1, so id 0 is sent; after that the
        // selected station's key.
        data.put("id", pos < 0 ? 0 : mainSpinnerAdapter.getItem(pos).getKeyString());

        ApiCaller apiCaller = new ApiCaller(this, 1, data.toString(), getString(R.string.please_wait));
        apiCaller.start("getGaugeDetail");
    }

    @Override
    public void onResponse(String response, int req_code) {
        switch (req_code) {
            case 1:
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        JSONObject details = result.getJSONObject("data");

                        // Disabling everything first means a slot enabled for the previous station
                        // does not stay editable when "active" names another slot or an unknown
                        // value.
                        disableALL();

                        JSONArray ja = details.getJSONArray("stations");
                        // The station list is replaced on every reply rather than appended to, so
                        // it holds exactly the stations this reply returns.
                        mainSpinnerAdapter.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            mainSpinnerAdapter.add(new SpinnerItem(jo.getString("id"), jo.getString("name")));
                        }
                        mainSpinnerAdapter.notifyDataSetChanged();


                        // Only "8", "12", "16" and "20" enable a slot; any other value leaves all
                        // four read-only.
                        String active = details.getString("active");

                        switch (active) {
                            case "8":
                                editText8.setEnabled(true);
                                break;
                            case "12":
                                editText12.setEnabled(true);
                                break;
                            case "16":
                                editText16.setEnabled(true);
                                break;
                            case "20":
                                editText20.setEnabled(true);
                                break;
                        }

                        // A JSON null or a missing key blanks the slot, so values from the
                        // previous station do not linger.
                        if (!details.isNull("d8"))
                            editText8.setText(details.getString("d8"));
                        else
                            editText8.setText("");

                        if (!details.isNull("d12"))
                            editText12.setText(details.getString("d12"));
                        else
                            editText12.setText("");

                        if (!details.isNull("d16"))
                            editText16.setText(details.getString("d16"));
                        else
                            editText16.setText("");

                        if (!details.isNull("d20"))
                            editText20.setText(details.getString("d20"));
                        else
                            editText20.setText("");

                    } else {
                        Utility.show(this, result.getString("message"));
                    }
                } catch (Exception e) {
                    Utility.show(this, e);
                }
                break;
        }
    }

    /**
     * Called at startup and before each reply is applied, so at most one slot is enabled at any
     * time.
     */
    private void disableALL() {
        editText8.setEnabled(false);
        editText12.setEnabled(false);
        editText16.setEnabled(false);
        editText20.setEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
