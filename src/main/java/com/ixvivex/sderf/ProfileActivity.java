/*
 * Edits the stored profile's name, district, designation, charge and team. Each picker is a
 * LinearLayout whose tag holds the selected SpinnerItem and whose first child shows its label.
 * Tags are filled from the stored Login at start and replaced through onActivityResult. Submit
 * reads all tags, sends "updateCUGDetail", and only after the server reports success copies the
 * same values into the stored Login.
 */
package com.ixvivex.sderf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SpinnerManager;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import java.util.Objects;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements ApiListener {

    private LinearLayout linearLayoutDistrict;
    private LinearLayout linearLayoutDesignation;
    private LinearLayout linearLayoutCharge;
    private LinearLayout linearLayoutTeam;
    /**
     * Loaded from SqLite in onCreate and changed only in onResponse after a successful update.
     */
    private Login login;
    /**
     * Name and the four selections are captured at submit time, so onResponse saves exactly what
     * was sent.
     */
    private String name;
    private SpinnerItem district;
    private SpinnerItem designation;
    private SpinnerItem charge;
    private SpinnerItem team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.profile);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        EditText editTextName = findViewById(R.id.editTextName);
        linearLayoutDistrict = findViewById(R.id.linearLayoutDistrict);
        linearLayoutDesignation = findViewById(R.id.linearLayoutDesignation);
        linearLayoutCharge = findViewById(R.id.linearLayoutCharge);
        linearLayoutTeam = findViewById(R.id.linearLayoutTeam);
        Button buttonSubmit = findViewById(R.id.buttonSubmit);

        // Each SpinnerManager gets a code from 1 to 4; set() uses the same codes to find which
        // layout to update.
        Utility.fillDistrict(this, (list, requestCode) -> {
            new SpinnerManager(linearLayoutDistrict, 1, this, list);
        });
        Utility.fillDesignation(this, (list, requestCode) -> {
            new SpinnerManager(linearLayoutDesignation, 2, this, list);
        });
        Utility.fillCharge(this, (list, requestCode) -> {
            new SpinnerManager(linearLayoutCharge, 3, this, list);
        });
        Utility.fillTeam(this, (list, requestCode) -> {
            new SpinnerManager(linearLayoutTeam, 4, this, list);
        });

        login = SqLite.instance(this).getLogin();
        editTextName.setText(login.getName());
        // Prefill from the stored profile. A tag is set only when the stored label is non-empty,
        // so an empty field leaves the tag null and submit asks for a selection.
        SpinnerItem spinnerItemDistrict = new SpinnerItem(login.getDistrictCode(), login.getDistrict());
        if (!spinnerItemDistrict.getValue().equals("")) {
            ((TextView) linearLayoutDistrict.getChildAt(0)).setText(spinnerItemDistrict.getValue());
            linearLayoutDistrict.setTag(spinnerItemDistrict);
        }
        SpinnerItem spinnerItemDesignation = new SpinnerItem(login.getDesignationId(), login.getDesignation());
        if (!spinnerItemDesignation.getValue().equals("")) {
            ((TextView) linearLayoutDesignation.getChildAt(0)).setText(spinnerItemDesignation.getValue());
            linearLayoutDesignation.setTag(spinnerItemDesignation);
        }
        SpinnerItem spinnerItemCharge = new SpinnerItem(login.getChargeId(), login.getCharge());
        if (!spinnerItemCharge.getValue().equals("")) {
            ((TextView) linearLayoutCharge.getChildAt(0)).setText(spinnerItemCharge.getValue());
            linearLayoutCharge.setTag(spinnerItemCharge);
        }
        SpinnerItem spinnerItemTeam = new SpinnerItem(login.getTeamId(), login.getTeam());
        if (!spinnerItemTeam.getValue().equals("")) {
            ((TextView) linearLayoutTeam.getChildAt(0)).setText(spinnerItemTeam.getValue());
            linearLayoutTeam.setTag(spinnerItemTeam);
        }

        // Checks run in order: name, district, designation, charge, team. The first missing one
        // shows a message and stops.
        buttonSubmit.setOnClickListener(view -> {
            name = editTextName.getText().toString();
            if (name.isEmpty()) {
                Utility.show(ProfileActivity.this, Utility.check(this, R.string.name));
                return;
            }
            if (linearLayoutDistrict.getTag() == null) {
                Utility.show(ProfileActivity.this, Utility.select(this, R.string.district));
                return;
            }
            district = (SpinnerItem) linearLayoutDistrict.getTag();
            if (linearLayoutDesignation.getTag() == null) {
                Utility.show(ProfileActivity.this, Utility.select(this, R.string.designation));
                return;
            }
            designation = (SpinnerItem) linearLayoutDesignation.getTag();
            if (linearLayoutCharge.getTag() == null) {
                Utility.show(ProfileActivity.this, Utility.select(this, R.string.charge));
                return;
            }
            charge = (SpinnerItem) linearLayoutCharge.getTag();
            if (linearLayoutTeam.getTag() == null) {
                Utility.show(ProfileActivity.this, Utility.select(this, R.string.team));
                return;
            }
            team = (SpinnerItem) linearLayoutTeam.getTag();
            Data data = new Data();
            // Keys are sent, while labels are kept only for the local copy.
            data.put("dist_cd", district.getKeyString());
            data.put("designation_id", designation.getKeyString());
            data.put("team_id", team.getKeyString());
            data.put("charge_id", charge.getKeyString());
            data.put("emp_name", name);
            new ApiCaller(ProfileActivity.this, 1, data.toString(), getString(R.string.please_wait)).start("updateCUGDetail");
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with RESULT_OK and data is handled. The "requestCode" extra defaults to
        // 0, which matches no branch in set() and is ignored.
        if (requestCode == 100 && data != null && resultCode == Activity.RESULT_OK) {
            set(data.getIntExtra("requestCode", 0), (SpinnerItem) data.getSerializableExtra("spinnerItem"));
        }
    }

    /**
     * Mirrors the prefill step: shows the item's label in the first child and stores the item in
     * the tag that submit reads.
     */
    private void set(int requestCode, SpinnerItem spinnerItem) {
        if (requestCode == 1) {
            ((TextView) linearLayoutDistrict.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutDistrict.setTag(spinnerItem);
        } else if (requestCode == 2) {
            ((TextView) linearLayoutDesignation.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutDesignation.setTag(spinnerItem);
        } else if (requestCode == 3) {
            ((TextView) linearLayoutCharge.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutCharge.setTag(spinnerItem);
        } else if (requestCode == 4) {
            ((TextView) linearLayoutTeam.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutTeam.setTag(spinnerItem);
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Only the update request (code 1) is handled.
        if (requestCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Utility.show(this, jsonObject.getString("message"));
                if (jsonObject.getBoolean("success")) {
                    // Updating after success keeps the local profile in step with what the server
                    // accepted.
                    login.setName(name);
                    login.setDistrict(district.getValue());
                    login.setDistrictCode(district.getKeyString());
                    login.setDesignation(designation.getValue());
                    login.setDesignationId(designation.getKeyString());
                    login.setCharge(charge.getValue());
                    login.setChargeId(charge.getKeyString());
                    login.setTeam(team.getValue());
                    login.setTeamId(team.getKeyString());
                    SqLite.instance(this).update(login);
                }
            } catch (Exception exception) {
                Utility.show(this, exception);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow reuses back handling, which closes the screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
