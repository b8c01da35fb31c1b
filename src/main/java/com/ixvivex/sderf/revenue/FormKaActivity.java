/*
 * Collects one Ka revenue report through a form and posts it to the "saveKa" endpoint. A radio
 * group switches between a full report and a nil report. Its listener clears the detail fields and
 * turns them on or off, and the submit handler later sends the detail fields only for a full
 * report. Tehsil and village are chosen through SpinnerManager lists whose choices come back
 * through onActivityResult and set, which keep the chosen SpinnerItem as the layout's tag. The
 * submit handler reads those tags and the date and time tags, builds a Data payload and starts an
 * ApiCaller whose reply reaches onResponse under request code 1.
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

public class FormKaActivity extends BaseActivity implements ApiListener {

    /**
     * Each layout holds its chosen SpinnerItem as its tag, null while nothing is chosen, and shows
     * the item's label in its first child, which is cast to TextView.
     */
    private LinearLayout linearLayoutTehsil, linearLayoutVillage;
    /**
     * True while the checked radio button's tag reads "true"; the radio listener and the submit
     * handler both branch on it.
     */
    private boolean isNull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue_ka);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.ka_mix);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        final EditText editTextFER = findViewById(R.id.editTextFER),
                editTextInjN = findViewById(R.id.editTextInjN),
                editTextLightning = findViewById(R.id.editTextLightning),
                editTextMissN = findViewById(R.id.editTextMissN),
                editTextAnimLoss = findViewById(R.id.editTextAnimLoss),
                editTextFully = findViewById(R.id.editTextFully),
                editTextPartial = findViewById(R.id.editTextPartial),
                editTextRemark = findViewById(R.id.editTextRemark),
                editTextDate = findViewById(R.id.editTextDate),
                editTextTime = findViewById(R.id.editTextTime);
        // Time and date start at the current values; a tap then hands the field to Utility.setTime
        // or Utility.setDate with a callback that does nothing.
        Utility.setCurrentTimeOnly(editTextTime);
        editTextTime.setOnClickListener(v -> Utility.setTime(editTextTime, v1 -> {
        }));
        Utility.setCurrentDate(editTextDate);
        editTextDate.setOnClickListener(v -> Utility.setDate(editTextDate, v1 -> {
        }));
        linearLayoutTehsil = findViewById(R.id.linearLayoutTehsil);
        linearLayoutVillage = findViewById(R.id.linearLayoutVillage);
        final RadioGroup radioGroup = findViewById(R.id.radioGroupType);
        // The listener is attached before the first button is checked further down, so it runs
        // once at start and sets isNull and the enabled state for the initial type.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Boolean.parseBoolean returns true only for the text "true" in any case, so a button
            // tagged with any other text selects the full report; every button needs a tag, since
            // toString() is called on it.
            isNull = Boolean.parseBoolean(group.findViewById(checkedId).getTag().toString());
            // Switching type throws away typed values and the village choice, so a value entered
            // under one type is never sent under the other; the date is left as it was.
            editTextFER.setText("");
            editTextInjN.setText("");
            editTextLightning.setText("");
            editTextMissN.setText("");
            editTextAnimLoss.setText("");
            editTextFully.setText("");
            editTextPartial.setText("");
            editTextRemark.setText("");
            Utility.setCurrentTimeOnly(editTextTime);
            linearLayoutVillage.setTag(null);
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
            // A nil report locks the village picker and every detail field, including time, which
            // was just reset to now; the date stays editable.
            if (isNull) {
                linearLayoutVillage.setEnabled(false);
                editTextFER.setEnabled(false);
                editTextInjN.setEnabled(false);
                editTextLightning.setEnabled(false);
                editTextMissN.setEnabled(false);
                editTextAnimLoss.setEnabled(false);
                editTextFully.setEnabled(false);
                editTextPartial.setEnabled(false);
                editTextRemark.setEnabled(false);
                editTextTime.setEnabled(false);
            } else {
                linearLayoutVillage.setEnabled(true);
                editTextFER.setEnabled(true);
                editTextInjN.setEnabled(true);
                editTextLightning.setEnabled(true);
                editTextMissN.setEnabled(true);
                editTextAnimLoss.setEnabled(true);
                editTextFully.setEnabled(true);
                editTextPartial.setEnabled(true);
                editTextRemark.setEnabled(true);
                editTextTime.setEnabled(true);
            }
        });
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        // Tehsils are loaded for the district of the login stored in SqLite; the SpinnerManager
        // gets code 1, which set treats as a tehsil choice.
        Utility.fillTehsil(this, SqLite.instance(this).getLogin().getDistrictCode(), (list, code) -> new SpinnerManager(linearLayoutTehsil, 1, this, list));
        final View buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(v -> {
            // Checks run in screen order and stop at the first gap, showing one message and
            // sending nothing.
            if (linearLayoutTehsil.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.tehsil));
                return;
            }
            String tehCode = ((SpinnerItem) linearLayoutTehsil.getTag()).getKeyString();
            Data data = new Data();
            data.put("teh_cd", tehCode);
            // is_null goes out as 0 for a nil report and as 1 for a full report; a nil report
            // carries only teh_cd, is_null and date_time.
            data.put("is_null", isNull ? 0 : 1);
            if (!isNull) {
                if (linearLayoutVillage.getTag() == null) {
                    Utility.show(this, Utility.select(this, R.string.village));
                    return;
                }
                String villCode = ((SpinnerItem) linearLayoutVillage.getTag()).getKeyString();
                final String fer = editTextFER.getText().toString();
                // Only emptiness is checked; any non-empty text, spaces included, is sent as
                // typed.
                if (fer.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.flood_extreme_rain));
                    return;
                }
                final String injN = editTextInjN.getText().toString();
                if (injN.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.injured_number));
                    return;
                }
                final String lightning = editTextLightning.getText().toString();
                if (lightning.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.lightning));
                    return;
                }
                final String missN = editTextMissN.getText().toString();
                if (missN.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.missing_number));
                    return;
                }
                final String animLoss = editTextAnimLoss.getText().toString();
                if (animLoss.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.animal_loss));
                    return;
                }
                final String fully = editTextFully.getText().toString();
                if (fully.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.fully));
                    return;
                }
                final String partial = editTextPartial.getText().toString();
                if (partial.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.partial));
                    return;
                }
                final String remark = editTextRemark.getText().toString();
                if (remark.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.remark));
                    return;
                }
                // The detail keys are added only after every detail check has passed.
                data.put("vil_code", villCode);
                data.put("fer", fer);
                data.put("inj_no", injN);
                data.put("lightning", lightning);
                data.put("miss_no", missN);
                data.put("anim_loss", animLoss);
                data.put("house_fully", fully);
                data.put("house_partial", partial);
                data.put("remark", remark);
            }
            // Date and time are taken from the fields' tags, not from the text on screen, and both
            // are required even for a nil report.
            if (editTextDate.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.date_of_damage));
                return;
            }
            // The value is the date tag, one space, then the time tag: a date tag D and a time tag
            // T give "D T".
            StringBuilder dateTime = new StringBuilder(String.format("%s ", editTextDate.getTag().toString()));
            if (editTextTime.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.time));
                return;
            }
            dateTime.append(editTextTime.getTag().toString());
            // The ApiCaller gets request code 1, the one onResponse handles.
            data.put("date_time", dateTime.toString());
            (new ApiCaller(this, 1, data.toString(), getString(R.string.please_wait))).start("saveKa");
        });
    }

    /**
     * Up navigation takes the same path as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * finish() follows the default back handling, so leaving by either route closes this form.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only code 1 is handled; a reply under any other code is ignored.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        switch (requestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success a dialog shows the server message, and its button closes the
                    // form; otherwise the message is shown and the form stays open so it can be
                    // corrected.
                    if (jsonObject.getBoolean("success")) {
                        Utility.show(this, "Successfully saved", jsonObject.getString("message"), "OK", v -> finish(), false);
                    } else Utility.show(this, jsonObject.getString("message"));
                } catch (Exception exception) {
                    // A reply that is not JSON, or that lacks "success" or "message", ends up here
                    // and is shown to the user.
                    Utility.show(this, exception);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only when its request code is 100, it carries data and it is
        // RESULT_OK; the "requestCode" extra then tells set which list answered, and it falls back
        // to 0, which set ignores.
        if (requestCode == 100) {
            if (data != null) {
                if (resultCode == RESULT_OK)
                    set(data.getIntExtra("requestCode", 0), (SpinnerItem) data.getSerializableExtra("spinnerItem"));
            }
        }
    }

    /**
     * Code 1 stores a tehsil and reloads its villages, code 2 stores a village, and any other code
     * changes nothing.
     */
    private void set(int requestCode, SpinnerItem spinnerItem) {
        if (requestCode == 1) {
            ((TextView) linearLayoutTehsil.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutTehsil.setTag(spinnerItem);
            // A new tehsil clears the old village first, so a village from the previous tehsil
            // can't be submitted while the new list loads.
            linearLayoutVillage.setTag(null);
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
            Utility.fillVillage(this, spinnerItem.getKeyString(), (list, code) -> {
                // When a tehsil has exactly one village, that village is chosen at once; when it
                // has several, the user must pick one.
                if (list.size() == 1) {
                    ((TextView) linearLayoutVillage.getChildAt(0)).setText(list.get(0).getValue());
                    linearLayoutVillage.setTag(list.get(0));
                }
                new SpinnerManager(linearLayoutVillage, 2, this, list);
            });
        } else if (requestCode == 2) {
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(spinnerItem.getValue());
            // The village choice replaces any earlier village, including one chosen automatically.
            linearLayoutVillage.setTag(spinnerItem);
        }
    }
}
