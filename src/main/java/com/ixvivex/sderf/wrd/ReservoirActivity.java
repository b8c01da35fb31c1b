/*
 * Lets the user record a water level for whichever reading slot the server marks active, along
 * with a live capacity figure, for one reservoir record. refresh requests getReservoirDetail/1,
 * and onResponse disables all six slot fields, enables only the one named by the reply's active
 * key, and fills every field from the reply. Submitting reads the single enabled slot field and
 * the capacity field and posts them to saveReservoircopy through an inline listener, which
 * refreshes after a confirmed save. The enabled state of the slot fields is what links loading to
 * submitting.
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

public class ReservoirActivity extends BaseActivity implements ApiListener {
    private EditText editText8;
    private EditText editText12;
    private EditText editText16;
    private EditText editText20;
    private EditText editText24;
    private EditText editText4,edtUpdate;
    private TextView textViewDamName;
    /**
     * Package-private and overwritten on each submit; it only carries the capacity text into the
     * request built during the same click.
     */
    String liveCapacity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrd_reservoir);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.reservoir_detail);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        editText8 = findViewById(R.id.editText8);
        editText12 = findViewById(R.id.editText12);
        editText16 = findViewById(R.id.editText16);
        editText20 = findViewById(R.id.editText20);
        editText24 = findViewById(R.id.editText24);
        editText4 = findViewById(R.id.editText4);
        edtUpdate = findViewById(R.id.edtUpdate);
        textViewDamName = findViewById(R.id.textViewDamName);
        // Disabling every slot field before the first load means a submit made before any reply
        // finds no enabled field and is rejected as a missing water level.
        disableALL();
        Button buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(view -> {
            // A non-null tag marks a submission already in progress
            if (buttonSubmit.getTag() != null)
                return;
            // Set before validation, so each early return below must clear it again.
            buttonSubmit.setTag(1);
            // Only the field for the currently active time slot is enabled
            String waterLevel = null;
            // Fields are checked in the order 8, 12, 16, 20, 24, 4, and the first enabled one
            // wins; onResponse leaves at most one enabled.
            if (editText8.isEnabled())
                waterLevel = editText8.getText().toString();
            else if (editText12.isEnabled())
                waterLevel = editText12.getText().toString();
            else if (editText16.isEnabled())
                waterLevel = editText16.getText().toString();
            else if (editText20.isEnabled())
                waterLevel = editText20.getText().toString();
            else if (editText24.isEnabled())
                waterLevel = editText24.getText().toString();
            else if (editText4.isEnabled())
                waterLevel = editText4.getText().toString();
             // Capacity is read but never validated, so an empty capacity field is sent as an
             // empty string.
             liveCapacity = edtUpdate.getText().toString();
            // waterLevel stays null when no slot field is enabled, for example when the reply's
            // active value matched none of the six cases, and the water level check message is
            // shown.
            if (waterLevel == null || waterLevel.isEmpty()) {
                Utility.show(this, Utility.check(this, R.string.water_level));
                buttonSubmit.setTag(null);
                return;
            }
            Data data = new Data();
            data.put("water_level", waterLevel);
            data.put("current_level_capacity", liveCapacity);
            // As on the rainfall screen, success clears the tag only after the user presses OK.
            // The reload that follows re-evaluates which slot field is enabled.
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
                    Utility.show(this, exception);
                    buttonSubmit.setTag(null);
                }
            }, 1, data.toString(), getString(R.string.please_wait));
            apiCaller.start("saveReservoircopy");
        });
        refresh();
    }

    /**
     * Requests the same fixed record path as the rainfall screen, with no body and request code 1.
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
                        // Resetting first keeps only one field editable after each reload; without
                        // it, a field enabled by an earlier reply would stay enabled.
                        disableALL();
                        // The active value is compared as a string. For example, "16" enables only
                        // editText16, while an unlisted value such as "6" leaves every slot field
                        // disabled. A missing active key throws, is caught below, and leaves all
                        // fields disabled.
                        switch (data.getString("active")) {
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
                            case "24":
                                editText24.setEnabled(true);
                                break;
                            case "4":
                                editText4.setEnabled(true);
                                break;
                        }
                        // Each slot field is cleared when its key is missing or null, so values
                        // from a previous load never carry over and a slot without a reading shows
                        // empty.
                        if (!data.isNull("d8"))
                            editText8.setText(data.getString("d8"));
                        else
                            editText8.setText("");
                        if (!data.isNull("d12"))
                            editText12.setText(data.getString("d12"));
                        else
                            editText12.setText("");
                        if (!data.isNull("d16"))
                            editText16.setText(data.getString("d16"));
                        else
                            editText16.setText("");
                        if (!data.isNull("d20"))
                            editText20.setText(data.getString("d20"));
                        else
                            editText20.setText("");
                        if (!data.isNull("d24"))
                            editText24.setText(data.getString("d24"));
                        else
                            editText24.setText("");
                        if (!data.isNull("d4"))
                            editText4.setText(data.getString("d4"));
                        else
                            editText4.setText("");
                        if (!data.isNull("current_live_capacity"))
                            edtUpdate.setText(data.getString("current_live_capacity"));
                        else
                            edtUpdate.setText("");
                        textViewDamName.setText(data.getString("dam_name"));
                    } else
                        Utility.show(this, jsonObject.getString("message"));
                } catch (Exception exception) {
                    // A parse failure partway through leaves the fields filled up to that point
                    // and shows the exception.
                    Utility.show(this, exception);
                }
                break;
        }
    }

    /**
     * Disables only the six slot fields; the capacity field stays editable.
     */
    private void disableALL(){
        editText8.setEnabled(false);
        editText12.setEnabled(false);
        editText16.setEnabled(false);
        editText20.setEnabled(false);
        editText24.setEnabled(false);
        editText4.setEnabled(false);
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
