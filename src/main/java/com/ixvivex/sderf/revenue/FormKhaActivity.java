/*
 * Collects one Kha record about a person and posts it to the shared "saveKhaGa" endpoint, tagged
 * with a type number. The layout, title and type fields are read in onCreate and on submit, so the
 * same form flow can serve another record type by changing them. A radio group picks a full or nil
 * record. Its listener clears and enables or disables the person fields, and submit sends those
 * fields only for a full record. Tehsil and village choices come back through onActivityResult
 * into set as SpinnerItem tags on their layouts, and the server reply is handled in onResponse
 * under request code 1.
 */
package com.ixvivex.sderf.revenue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SpinnerManager;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import java.util.Objects;

import org.json.JSONObject;

public class FormKhaActivity extends BaseActivity implements ApiListener {

    private LinearLayout linearLayoutTehsil, linearLayoutVillage;
    /**
     * Set from the checked radio button's tag; true means a nil record with no person details.
     */
    private boolean isNull = false;
    /**
     * Layout, title and record type sent to "saveKhaGa"; FormGaActivity sets its own.
     */
    int layout = R.layout.activity_revenue_kha, title = R.string.kha_mix, type = 1;

    /**
     * layout and title are used at setContentView and setTitle, so a subclass has to set them
     * before this method runs, which its field initializers already do.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(title);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        final EditText editTextName = findViewById(R.id.editTextName),
                editTextAge = findViewById(R.id.editTextAge),
                editTextFName = findViewById(R.id.editTextFName),
                editTextDRF = findViewById(R.id.editTextDRF),
                editTextAddress = findViewById(R.id.editTextAddress),
                editTextRemark = findViewById(R.id.editTextRemark),
                editTextDate = findViewById(R.id.editTextDate),
                editTextTime = findViewById(R.id.editTextTime);
        // Date and time begin at the current values, and a tap passes the field to Utility with an
        // empty callback.
        Utility.setCurrentTimeOnly(editTextTime);
        editTextTime.setOnClickListener(v -> Utility.setTime(editTextTime, v1 -> {
        }));
        Utility.setCurrentDate(editTextDate);
        editTextDate.setOnClickListener(v -> Utility.setDate(editTextDate, v1 -> {
        }));
        linearLayoutTehsil = findViewById(R.id.linearLayoutTehsil);
        linearLayoutVillage = findViewById(R.id.linearLayoutVillage);
        final RadioGroup radioGroup = findViewById(R.id.radioGroupType);
        // Because this listener is attached before the first button is checked below, it runs once
        // at start and sets the initial enabled state.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Only a tag reading "true", ignoring case, gives a nil record; each button must have
            // a tag, since toString() is called on it.
            isNull = Boolean.parseBoolean(group.findViewById(checkedId).getTag().toString());
            // Every switch empties the person fields and drops the village, so details typed for
            // one type never go out under the other.
            editTextName.setText("");
            editTextAge.setText("");
            editTextFName.setText("");
            editTextDRF.setText("");
            editTextAddress.setText("");
            editTextRemark.setText("");
            Utility.setCurrentTimeOnly(editTextTime);
            linearLayoutVillage.setTag(null);
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
            // For a nil record the village picker, the person fields and the time are locked, but
            // the date can still be changed.
            if (isNull) {
                linearLayoutVillage.setEnabled(false);
                editTextName.setEnabled(false);
                editTextAge.setEnabled(false);
                editTextFName.setEnabled(false);
                editTextDRF.setEnabled(false);
                editTextAddress.setEnabled(false);
                editTextRemark.setEnabled(false);
                editTextTime.setEnabled(false);
            } else {
                linearLayoutVillage.setEnabled(true);
                editTextName.setEnabled(true);
                editTextAge.setEnabled(true);
                editTextFName.setEnabled(true);
                editTextDRF.setEnabled(true);
                editTextAddress.setEnabled(true);
                editTextRemark.setEnabled(true);
                editTextTime.setEnabled(true);
            }
        });
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        // Tehsils come from the district of the login stored in SqLite, and code 1 marks their
        // SpinnerManager for set.
        Utility.fillTehsil(this, SqLite.instance(this).getLogin().getDistrictCode(), (list, code) -> new SpinnerManager(linearLayoutTehsil, 1, this, list));
        final View buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(v -> {
            // Each check stops the submit at the first missing value, showing one message and
            // sending nothing.
            if (linearLayoutTehsil.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.tehsil));
                return;
            }
            String tehCode = ((SpinnerItem) linearLayoutTehsil.getTag()).getKeyString();
            Data data = new Data();
            data.put("teh_cd", tehCode);
            // A nil record sends is_null as 0 and a full record sends it as 1.
            data.put("is_null", isNull ? 0 : 1);
            if (!isNull) {
                if (linearLayoutVillage.getTag() == null) {
                    Utility.show(this, Utility.select(this, R.string.village));
                    return;
                }
                String villCode = ((SpinnerItem) linearLayoutVillage.getTag()).getKeyString();
                final String name = editTextName.getText().toString();
                // Fields are checked only for being empty, so age and the fund value go out as the
                // text typed.
                if (name.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.name));
                    return;
                }
                final String age = editTextAge.getText().toString();
                if (age.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.age));
                    return;
                }
                final String fName = editTextFName.getText().toString();
                if (fName.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.father_s_name));
                    return;
                }
                final String drf = editTextDRF.getText().toString();
                if (drf.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.disbursement_of_relief_funds));
                    return;
                }
                final String address = editTextAddress.getText().toString();
                if (address.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.address));
                    return;
                }
                final String remark = editTextRemark.getText().toString();
                if (remark.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.remark));
                    return;
                }
                // Person fields join the payload only once all of them have passed their checks.
                data.put("vil_code", villCode);
                data.put("name", name);
                data.put("age", age);
                data.put("f_name", fName);
                data.put("fund", drf);
                data.put("address", address);
                data.put("remark", remark);
            }
            // Date and time are read from the fields' tags and are required for both record types.
            if (editTextDate.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.date_of_damage));
                return;
            }
            // The date tag and the time tag are joined by one space, so tags D and T give "D T".
            StringBuilder dateTime = new StringBuilder(String.format("%s ", editTextDate.getTag().toString()));
            if (editTextTime.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.time));
                return;
            }
            dateTime.append(editTextTime.getTag().toString());
            data.put("date_time", dateTime.toString());
            // The endpoint is shared, and the type marks the form that sent the record.
            data.put("type", type);
            (new ApiCaller(this, 1, data.toString(), getString(R.string.please_wait))).start("saveKhaGa");
        });
    }

    /**
     * Up navigation goes through the same back handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Calling finish() after the default handling makes sure that leaving closes the form.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Code 1 matches the ApiCaller started on submit; other codes are ignored.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        switch (requestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success, the dialog's button closes the form; on failure, the server
                    // message is shown and the input is kept.
                    if (jsonObject.getBoolean("success")) {
                        Utility.show(this, "Successfully saved", jsonObject.getString("message"), "OK", v -> finish(), false);
                    } else Utility.show(this, jsonObject.getString("message"));
                } catch (Exception exception) {
                    // Malformed replies, or replies missing "success" or "message", are reported
                    // here.
                    Utility.show(this, exception);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 100 results with data and RESULT_OK reach set; a missing "requestCode" extra
        // becomes 0, which set skips.
        if (requestCode == 100) {
            if (data != null) {
                if (resultCode == RESULT_OK)
                    set(data.getIntExtra("requestCode", 0), (SpinnerItem) data.getSerializableExtra("spinnerItem"));
            }
        }
    }

    private void set(int requestCode, SpinnerItem spinnerItem) {
        // Code 1 is a tehsil choice and code 2 is a village choice, matching the codes given to
        // the two SpinnerManager instances.
        if (requestCode == 1) {
            ((TextView) linearLayoutTehsil.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutTehsil.setTag(spinnerItem);
            // The old village is cleared before the new tehsil's villages load, so submit can't
            // send a village from the previous tehsil.
            linearLayoutVillage.setTag(null);
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
            Utility.fillVillage(this, spinnerItem.getKeyString(), (list, code) -> {
                // A tehsil with a single village gets that village selected automatically.
                if (list.size() == 1) {
                    ((TextView) linearLayoutVillage.getChildAt(0)).setText(list.get(0).getValue());
                    linearLayoutVillage.setTag(list.get(0));
                }
                new SpinnerManager(linearLayoutVillage, 2, this, list);
            });
        } else if (requestCode == 2) {
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(spinnerItem.getValue());
            // A later village choice overwrites the automatic one.
            linearLayoutVillage.setTag(spinnerItem);
        }
    }
}
