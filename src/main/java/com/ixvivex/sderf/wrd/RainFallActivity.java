/*
 * Lets the user view and submit one rainfall value for a single reservoir record. On creation it
 * wires the submit button and calls refresh, which requests getReservoirDetail/1. The reply
 * arrives in onResponse with request code 1 and fills the rainfall field and the dam name.
 * Submitting sends the typed value as rain_fall to saveRainFall through an inline listener, and a
 * confirmed save triggers another refresh. The submit button's tag is the guard that blocks a
 * second submission until the current one settles.
 */
package com.ixvivex.sderf.wrd;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Utility;

import java.util.Objects;

import org.json.JSONObject;

public class RainFallActivity extends BaseActivity implements ApiListener {
    private EditText editTextRainFall;
    private TextView textViewDamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrd_rain_fall);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.reservoir_detail);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        editTextRainFall = findViewById(R.id.editTextRainFall);
        textViewDamName = findViewById(R.id.textViewDamName);
        Button buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(view -> {
            // A non-null tag marks a submission already in progress
            if (buttonSubmit.getTag() != null)
                return;
            // The tag is set before validation, so every early return below must clear it again; a
            // path that forgot would leave the button ignoring all later taps.
            buttonSubmit.setTag(1);
            String rainFall = editTextRainFall.getText().toString();
            // Only emptiness is checked; any non-empty text, such as "abc", is sent exactly as
            // typed.
            if (rainFall.isEmpty()) {
                Utility.show(this, Utility.check(this, R.string.daily_rainfall_mm));
                buttonSubmit.setTag(null);
                return;
            }
            Data data = new Data();
            data.put("rain_fall", rainFall);
            // The save passes its own listener lambda rather than relying on the activity's
            // onResponse. On success the tag is cleared only when the user presses OK, so the
            // button stays locked while the dialog is open; refresh then reloads the stored
            // record.
            ApiCaller apiCaller = new ApiCaller(this, (response, requestCode) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        Utility.show(this, "Successfully saved", jsonObject.getString("message"), "OK", view1 -> {
                            buttonSubmit.setTag(null);
                            refresh();
                        }, false);
                    } else {
                        Utility.show(this, jsonObject.getString("message"));
                        buttonSubmit.setTag(null);
                    }
                } catch (Exception exception) {
                    // A malformed reply, or one missing the success or message key, lands here,
                    // and the tag is cleared so the user can retry.
                    Utility.show(this, exception);
                    buttonSubmit.setTag(null);
                }
            }, 1, data.toString(), getString(R.string.please_wait));
            apiCaller.start("saveRainFall");
        });
        // Initial load of the stored record, run after the submit listener is already wired.
        refresh();
    }

    /**
     * Requests the fixed record path getReservoirDetail/1 with no body, using request code 1,
     * which is the case onResponse handles.
     */
    private void refresh() {
        ApiCaller apiCaller = new ApiCaller(this, 1, null, getString(R.string.please_wait));
        apiCaller.start("getReservoirDetail/1");
    }

    @Override
    public void onResponse(String response, int requestCode) {
        switch (requestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // isNull is true for both a missing key and a JSON null. Either case
                        // clears the field, so a value from an earlier load does not linger after
                        // a refresh.
                        if (!data.isNull("rain_fall"))
                            editTextRainFall.setText(data.getString("rain_fall"));
                        else
                            editTextRainFall.setText("");
                        // dam_name has no null check, so a reply without it throws after the
                        // rainfall field was already updated, and the exception is shown instead.
                        textViewDamName.setText(data.getString("dam_name"));
                    } else
                        Utility.show(this, jsonObject.getString("message"));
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_top, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.itemList) {
            Utility.open(this, ReservoirListActivity.class);
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
