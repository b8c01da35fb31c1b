/*
 * Runs a data-entry form that picks a tehsil from the logged-in user's district, then one or more
 * villages of that tehsil, fills a grid of twelve numeric cells with live row and grand totals,
 * and posts the result through ApiCaller to "saveGha". Selections live as view tags: the tehsil
 * SpinnerItem on linearLayoutTehsil and a Village on linearLayoutVillage. The two set overloads
 * write these tags from onActivityResult, and the submit handler reads them. A radio group sets
 * isNull; when it is true, most inputs are disabled and only tehsil, type and date-time are sent.
 * The reply arrives in onResponse under request code 1, and the screen closes after a successful
 * save.
 */
package com.ixvivex.sderf.revenue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.MultiSpinnerManager;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SpinnerManager;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class FormGhaActivity extends BaseActivity implements ApiListener {
    /**
     * Set from the checked radio button's tag. When true, the grid and text fields are disabled
     * and submit skips every village and grid check and field.
     */
    private boolean isNull = false;
    /**
     * Its tag holds the chosen tehsil SpinnerItem, or null until one is picked; submit stops with
     * a prompt while it is null.
     */
    private LinearLayout linearLayoutTehsil;
    /**
     * Its tag holds a Village or null, and it is reset to null whenever the tehsil or the type
     * changes; its first child is the TextView that shows the selection summary.
     */
    private LinearLayout linearLayoutVillage;
    /**
     * Shows the comma-joined names of the checked villages, or nothing when none are checked.
     */
    private TextView textViewVillages;
    /**
     * Created only after a tehsil is picked and its villages load, and replaced on each new
     * tehsil; the code-200 branch of onActivityResult writes into it, so that branch needs a
     * tehsil picked first.
     */
    private MultiSpinnerManager multiSpinnerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue_gha);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.gha_mix);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        EditText editTextRemark = findViewById(R.id.editTextRemark);
        EditText editTextDate = findViewById(R.id.editTextDate);
        EditText editTextTime = findViewById(R.id.editTextTime);

        EditText editTextTSA = findViewById(R.id.editTextTSA);
        EditText editTextNAC = findViewById(R.id.editTextNAC);
        EditText editTextEST = findViewById(R.id.editTextEST);

        textViewVillages = findViewById(R.id.textViewVillages);

        // Grid cells: rows 11 and 21 are summed as whole numbers, rows 12 and 22 as decimals, and
        // the _25, _33 and _50 cells of each row add into that row's _t TextView.
        EditText editText11_25 = findViewById(R.id.editText11_25);
        EditText editText11_33 = findViewById(R.id.editText11_33);
        EditText editText11_50 = findViewById(R.id.editText11_50);
        TextView textView11_t = findViewById(R.id.textView11_t);

        EditText editText21_25 = findViewById(R.id.editText21_25);
        EditText editText21_33 = findViewById(R.id.editText21_33);
        EditText editText21_50 = findViewById(R.id.editText21_50);
        TextView textView21_t = findViewById(R.id.textView21_t);

        EditText editText12_25 = findViewById(R.id.editText12_25);
        EditText editText12_33 = findViewById(R.id.editText12_33);
        EditText editText12_50 = findViewById(R.id.editText12_50);
        TextView textView12_t = findViewById(R.id.textView12_t);

        EditText editText22_25 = findViewById(R.id.editText22_25);
        EditText editText22_33 = findViewById(R.id.editText22_33);
        EditText editText22_50 = findViewById(R.id.editText22_50);
        TextView textView22_t = findViewById(R.id.textView22_t);

        Button buttonFill01 = findViewById(R.id.buttonFill01);
        Button buttonFill02 = findViewById(R.id.buttonFill02);
        // Only empty cells get "0", so typed values stay; each setText fires the shared watcher,
        // so the totals refresh at once.
        buttonFill01.setOnClickListener(view -> {
            fill0(editText11_25);
            fill0(editText11_33);
            fill0(editText11_50);

            fill0(editText12_25);
            fill0(editText12_33);
            fill0(editText12_50);
        });
        // Same as above for rows 21 and 22, which are the cells checked second on submit.
        buttonFill02.setOnClickListener(view -> {
            fill0(editText21_25);
            fill0(editText21_33);
            fill0(editText21_50);

            fill0(editText22_25);
            fill0(editText22_33);
            fill0(editText22_50);
        });

        TextView textViewGT1 = findViewById(R.id.textViewGT1);
        TextView textViewGT2 = findViewById(R.id.textViewGT2);

        // One watcher is shared by all twelve cells and recomputes every total from scratch on any
        // change, so no running sums are kept between edits.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: 11_25 "3", 11_33 empty and 11_50 "2" give 3, 0 and 2 through getLong,
                // so textView11_t shows "5".
                long m1a = getLong(editText11_25);
                long m1b = getLong(editText11_33);
                long m1c = getLong(editText11_50);
                long m1 = m1a + m1b + m1c;
                textView11_t.setText(String.valueOf(m1));

                double m2a = getDouble(editText12_25);
                double m2b = getDouble(editText12_33);
                double m2c = getDouble(editText12_50);
                double m2 = m2a + m2b + m2c;
                // String.valueOf on a double always shows a fraction: 1.5, 2 and an empty cell
                // give "3.5", and all empty give "0.0".
                textView12_t.setText(String.valueOf(m2));

                long n1a = getLong(editText21_25);
                long n1b = getLong(editText21_33);
                long n1c = getLong(editText21_50);
                long n1 = n1a + n1b + n1c;
                textView21_t.setText(String.valueOf(n1));

                double n2a = getDouble(editText22_25);
                double n2b = getDouble(editText22_33);
                double n2c = getDouble(editText22_50);
                double n2 = n2a + n2b + n2c;
                textView22_t.setText(String.valueOf(n2));

                // Adds the two whole-number row totals, e.g. 5 and 4 show "9".
                long gt1 = m1 + n1;
                textViewGT1.setText(String.valueOf(gt1));

                double gt2 = m2 + n2;
                // Locale.UK keeps the decimal point a dot regardless of device locale, with two
                // places: 3.5 plus 1.25 shows "4.75".
                textViewGT2.setText(String.format(Locale.UK, "%.2f", gt2));
            }
        };

        editText11_25.addTextChangedListener(textWatcher);
        editText11_33.addTextChangedListener(textWatcher);
        editText11_50.addTextChangedListener(textWatcher);
        editText21_25.addTextChangedListener(textWatcher);
        editText21_33.addTextChangedListener(textWatcher);
        editText21_50.addTextChangedListener(textWatcher);

        editText12_25.addTextChangedListener(textWatcher);
        editText12_33.addTextChangedListener(textWatcher);
        editText12_50.addTextChangedListener(textWatcher);
        editText22_25.addTextChangedListener(textWatcher);
        editText22_33.addTextChangedListener(textWatcher);
        editText22_50.addTextChangedListener(textWatcher);

        // Submit reads date and time from these fields' tags rather than their text, and stops if
        // either tag is null.
        Utility.setCurrentTimeOnly(editTextTime);
        editTextTime.setOnClickListener(view -> Utility.setTime(editTextTime, v -> {}));

        Utility.setCurrentDate(editTextDate);
        editTextDate.setOnClickListener(view -> Utility.setDate(editTextDate, v -> {}));

        linearLayoutTehsil = findViewById(R.id.linearLayoutTehsil);
        linearLayoutVillage = findViewById(R.id.linearLayoutVillage);

        RadioGroup radioGroupType = findViewById(R.id.radioGroupType);
        // Any change of type wipes the text fields, the grid and the village choice, and resets
        // the time; the date and tehsil are kept. Each cleared cell fires the watcher, so all
        // totals fall to zero.
        radioGroupType.setOnCheckedChangeListener((radioGroup, id) -> {
            // parseBoolean yields true only for the text "true" in any case; any other tag text
            // makes isNull false.
            isNull = Boolean.parseBoolean(radioGroup.findViewById(id).getTag().toString());

            editTextTSA.setText("");
            editTextNAC.setText("");
            editTextEST.setText("");
            editText21_25.setText("");
            editText22_25.setText("");
            editText12_50.setText("");
            editText12_25.setText("");
            editText12_33.setText("");
            editText22_33.setText("");
            editText21_33.setText("");
            editText21_50.setText("");
            editText22_50.setText("");
            editText11_25.setText("");
            editText11_33.setText("");
            editText11_50.setText("");
            editTextRemark.setText("");
            Utility.setCurrentTimeOnly(editTextTime);

            linearLayoutVillage.setTag(null);
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
            textViewVillages.setText("");

            // The date field and the tehsil picker stay enabled in both branches, since both are
            // needed for every submit.
            if (isNull) {
                linearLayoutVillage.setEnabled(false);
                editTextTSA.setEnabled(false);
                editTextNAC.setEnabled(false);
                editTextEST.setEnabled(false);
                editText21_25.setEnabled(false);
                editText22_25.setEnabled(false);
                editText12_50.setEnabled(false);
                editText12_25.setEnabled(false);
                editText12_33.setEnabled(false);
                editText22_33.setEnabled(false);
                editText21_33.setEnabled(false);
                editText21_50.setEnabled(false);
                editText22_50.setEnabled(false);
                editText11_25.setEnabled(false);
                editText11_33.setEnabled(false);
                editText11_50.setEnabled(false);
                editTextRemark.setEnabled(false);
                editTextTime.setEnabled(false);
            } else {
                linearLayoutVillage.setEnabled(true);
                editTextTSA.setEnabled(true);
                editTextNAC.setEnabled(true);
                editTextEST.setEnabled(true);
                editText21_25.setEnabled(true);
                editText22_25.setEnabled(true);
                editText12_50.setEnabled(true);
                editText12_25.setEnabled(true);
                editText12_33.setEnabled(true);
                editText22_33.setEnabled(true);
                editText21_33.setEnabled(true);
                editText21_50.setEnabled(true);
                editText22_50.setEnabled(true);
                editText11_25.setEnabled(true);
                editText11_33.setEnabled(true);
                editText11_50.setEnabled(true);
                editTextRemark.setEnabled(true);
                editTextTime.setEnabled(true);
            }
        });
        ((RadioButton) radioGroupType.getChildAt(0)).setChecked(true);

        // The district comes from the login stored in SqLite. The SpinnerManager gets inner
        // request code 1, which is the only code set(int, SpinnerItem) acts on.
        Utility.fillTehsil(this, SqLite.instance(this).getLogin().getDistrictCode(), (dataList, requestCode) -> new SpinnerManager(linearLayoutTehsil, 1, this, dataList));

        // Checks run in a fixed order and stop at the first failure with a prompt: tehsil, then
        // the per-village fields when isNull is false, then date, then time.
        findViewById(R.id.buttonSubmit).setOnClickListener(view -> {
            if (linearLayoutTehsil.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.tehsil));
                return;
            }

            // The tehsil's key string is what is sent as teh_cd.
            String tehCode = ((SpinnerItem) linearLayoutTehsil.getTag()).getKeyString();

            Data data = new Data();
            data.put("teh_cd", tehCode);
            // is_null is 0 when isNull is true and 1 when it is false.
            data.put("is_null", isNull ? 0 : 1);
            if (!isNull) {
                if (linearLayoutVillage.getTag() == null) {
                    Utility.show(this, Utility.select(this, R.string.village));
                    return;
                }
                Village village = (Village) linearLayoutVillage.getTag();

                // Only emptiness is checked here and below; each value is sent as the typed text,
                // not parsed.
                String tsa = editTextTSA.getText().toString();
                if (tsa.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.total_sown_area));
                    return;
                }

                String nac = editTextNAC.getText().toString();
                if (nac.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.name_of_affected_crops));
                    return;
                }

                String t11_25 = editText11_25.getText().toString();
                String t11_33 = editText11_33.getText().toString();
                String t11_50 = editText11_50.getText().toString();
                String t12_25 = editText12_25.getText().toString();
                String t12_33 = editText12_33.getText().toString();
                String t12_50 = editText12_50.getText().toString();
                // All six cells of rows 11 and 12 must be non-empty; "0" counts as filled, which
                // is what buttonFill01 supplies.
                if (t11_25.isEmpty() || t11_33.isEmpty() || t11_50.isEmpty() || t12_25.isEmpty() || t12_33.isEmpty() || t12_50.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.affected_account_holders));
                    return;
                }

                String t21_25 = editText21_25.getText().toString();
                String t21_33 = editText21_33.getText().toString();
                String t21_50 = editText21_50.getText().toString();
                String t22_25 = editText22_25.getText().toString();
                String t22_33 = editText22_33.getText().toString();
                String t22_50 = editText22_50.getText().toString();
                // Same rule for rows 21 and 22, which buttonFill02 fills with zeros.
                if (t21_25.isEmpty() || t21_33.isEmpty() || t21_50.isEmpty() || t22_25.isEmpty() || t22_33.isEmpty() || t22_50.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.other_farmers));
                    return;
                }

                String est = editTextEST.getText().toString();
                if (est.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.estimated_value_of_damage));
                    return;
                }

                String remark = editTextRemark.getText().toString();
                if (remark.isEmpty()) {
                    Utility.show(this, Utility.check(this, R.string.remark));
                    return;
                }

                // code and name are comma-joined lists in matching order, e.g. "7,9" and "A,B"
                // with count 2.
                data.put("vil_code", village.code);
                data.put("vil_name", village.name);
                data.put("vil_count", village.count);

                data.put("tsa", tsa);
                data.put("nac", nac);

                data.put("t11_25", t11_25);
                data.put("t11_33", t11_33);
                data.put("t11_50", t11_50);
                data.put("t12_25", t12_25);
                data.put("t12_33", t12_33);
                data.put("t12_50", t12_50);

                data.put("t21_25", t21_25);
                data.put("t21_33", t21_33);
                data.put("t21_50", t21_50);
                data.put("t22_25", t22_25);
                data.put("t22_33", t22_33);
                data.put("t22_50", t22_50);

                data.put("rs", est);
                data.put("remark", remark);
            }

            // Date and time are required for both types, so the null-type request carries teh_cd,
            // is_null and date_time.
            if (editTextDate.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.date_of_damage));
                return;
            }

            // date_time is the date tag, one space, then the time tag, e.g. tags D and T give "D
            // T".
            String date = String.format("%s ", editTextDate.getTag().toString());
            if (editTextTime.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.time));
                return;
            }
            date += editTextTime.getTag().toString();
            data.put("date_time", date);
            // Request code 1 routes the reply to the branch in onResponse.
            new ApiCaller(this, 1, data.toString(), getString(R.string.please_wait)).start("saveGha");
        });
    }

    /**
     * Leaves any existing text, even non-numeric text, untouched.
     */
    private void fill0(EditText editText) {
        if (editText.getText().length() == 0) {
            editText.setText("0");
        }
    }

    /**
     * Any parse failure counts as 0: an empty cell, "2.5", or a number too large for a long.
     */
    private long getLong(EditText editText) {
        try {
            return Long.parseLong(editText.getText().toString());
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Empty or unparsable text counts as 0.0, so a half-filled row still totals.
     */
    private double getDouble(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString());
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Makes sure the activity closes after the default back handling.
        finish();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Replies under any other request code are ignored.
        if (requestCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The reply must be JSON with a boolean "success" and a string "message"; a
                // missing key or bad JSON throws and lands in the catch below.
                if (jsonObject.getBoolean("success")) {
                    // The success dialog's OK action finishes the activity, ending the form.
                    Utility.show(this,
                            "Successfully saved",
                            jsonObject.getString("message"),
                            "OK",
                            view -> finish(),
                            false
                    );
                } else {
                    Utility.show(this, jsonObject.getString("message"));
                }
            } catch (Exception ex) {
                // Shows parse or JSON errors to the user instead of crashing.
                Utility.show(this, ex);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 carries one chosen SpinnerItem; code 200 carries the whole multi-select list.
        // The "requestCode" extra picks the target inside set; cancelled or empty results change
        // nothing.
        if (requestCode == 100) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                set(data.getIntExtra("requestCode", 0), (SpinnerItem) data.getSerializableExtra("spinnerItem"));
            }
        } else if (requestCode == 200) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                // Replaces the manager's list, so set(int) reads the new check flags from it.
                multiSpinnerManager.dataList = (MultiSpinnerManager.DataList) data.getSerializableExtra("spinnerItems");
                set(data.getIntExtra("requestCode", 0));
            }
        }
    }

    /**
     * Builds the village selection from checked items. The names builder collects item values and
     * the codes builder collects item keys, which end up as Village.name and Village.code
     * respectively. For example, items (7, "A") and (9, "B") both checked give name "A,B", code
     * "7,9" and count 2.
     */
    private void set(int i) {
        // Only inner code 1, the village picker, is handled.
        if (i == 1) {
            StringBuilder names = new StringBuilder();
            StringBuilder codes = new StringBuilder();

            int count = 0;
            for (SpinnerItem item : multiSpinnerManager.dataList.spinnerItems) {
                if (item.isCheck()) {
                    // A comma goes before every item except the first, so neither list ends with a
                    // comma.
                    if (names.length() > 0) {
                        names.append(",");
                        codes.append(",");
                    }
                    names.append(item.getValue());
                    codes.append(item.getKeyString());
                    count++;
                }
            }

            // With nothing checked, the tag returns to null and submit will ask for a village
            // again.
            if (count > 0) {
                ((TextView) linearLayoutVillage.getChildAt(0)).setText(String.format(Locale.UK, "%d items selected", count));
                textViewVillages.setText(names.toString());
                linearLayoutVillage.setTag(new Village(codes.toString(), names.toString(), count));
            } else {
                ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
                textViewVillages.setText(null);
                linearLayoutVillage.setTag(null);
            }
        }
    }

    private void set(int i, SpinnerItem spinnerItem) {
        // Only inner code 1, the tehsil picker, is handled.
        if (i == 1) {
            ((TextView) linearLayoutTehsil.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutTehsil.setTag(spinnerItem);

            ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
            linearLayoutVillage.setTag(null);
            textViewVillages.setText("");

            // Each tehsil pick builds a new MultiSpinnerManager over the freshly loaded villages,
            // replacing the previous one.
            Utility.fillVillage(this, spinnerItem.getKeyString(), (dataList, requestCode) -> multiSpinnerManager = new MultiSpinnerManager(linearLayoutVillage, 1, this, dataList));
        }
    }

    /**
     * Immutable holder stored as linearLayoutVillage's tag and read back on submit for vil_code,
     * vil_name and vil_count.
     */
    private class Village {
        final String code;
        final String name;
        final int count;

        public Village(String code, String name, int count) {
            this.code = code;
            this.name = name;
            this.count = count;
        }
    }
}
