/*
 * Lets the user write or dictate an instruction for a chosen team, optionally tied to an incident
 * passed in the launching intent, and posts it to the server. A team choice returned to
 * onActivityResult with request code 100 goes through set(), which shows the item and stores it as
 * the team layout's tag. Submit reads that tag and the text, adds the login's district code and
 * designation, and sends the payload through ApiCaller with request code 1. The server reply
 * arrives in onResponse.
 */
package com.ixvivex.sderf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SpinnerManager;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class InstructionActivity extends BaseActivity implements ApiListener {
    private LinearLayout linearLayoutTeam;
    /**
     * Holds the incident id, or "0" when no incident was passed; it is sent as "sid" on every
     * submit.
     */
    private String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.instructions_mix);

        // With an incident extra, its id is used and its details are shown; without one, the
        // incident card is hidden.
        if (getIntent().hasExtra("global_key")) {
            Incident incident = (Incident) getIntent().getSerializableExtra("global_key");
            sid = incident.getId();
            Utility.showIncident(incident, this);
        } else {
            sid = "0";
            findViewById(R.id.cardViewIncidentBox).setVisibility(View.GONE);
        }

        linearLayoutTeam = findViewById(R.id.linearLayoutTeam);
        // Request code 1 given to SpinnerManager is the code that set() later checks to update
        // this team layout.
        Utility.fillTeam(this, (teamList, requestCode) -> new SpinnerManager(linearLayoutTeam, 1, this, teamList));

        EditText etInstruction = findViewById(R.id.editTextInstruction);
        Login login = SqLite.instance(this).getLogin();

        findViewById(R.id.buttonSubmit).setOnClickListener(view -> {
            // The tag stays null until set() stores a chosen SpinnerItem, so a null tag means no
            // team has been picked.
            if (linearLayoutTeam.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.team));
                return;
            }

            String team = ((SpinnerItem) linearLayoutTeam.getTag()).getKeyString();
            String instruction = etInstruction.getText().toString();

            // Only fully empty text is rejected; whitespace-only text is still submitted.
            if (instruction.isEmpty()) {
                Utility.show(this, Utility.check(this, R.string.instructions_mix));
                return;
            }

            Data data = new Data();
            data.put("sid", sid);
            data.put("instruction", instruction);
            data.put("team_id", team);
            data.put("dist_cd", login.getDistrictCode());
            data.put("designation_id", login.getDesignationId());
            // Request code 1 sends the reply to the matching branch in onResponse.
            new ApiCaller(this, 1, data.toString(), getString(R.string.please_wait)).start("insertInstructionInfo");

        });

        // Appends the recognized speech to the instruction text
        ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        ArrayList<String> textList = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // The existing text is trimmed and the first result is appended after a
                        // space, so "Send team " plus "now" gives "Send team now". An empty field
                        // yields a leading space, and a null list leaves a trailing space.
                        etInstruction.setText(String.format("%s %s", etInstruction.getText().toString().trim(), (textList != null ? textList.get(0) : "")));
                    }
                });

        // The first button is checked up front so the speak handler finds a checked button and its
        // language tag on the first tap.
        RadioGroup radioGroup = findViewById(R.id.radioGroupLanguage);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        findViewById(R.id.cardViewSpeak).setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The checked radio button's tag holds the language code
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.need_to_speak));
            // launch throws ActivityNotFoundException when no speech recognizer can handle the
            // intent, and the user is told the device is unsupported.
            try {
                activityResultLauncher.launch(intent);
            } catch (ActivityNotFoundException e) {
                Utility.show(this, getString(R.string.sorry_your_device_not_supported));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResponse(String json, int requestCode) {
        if (requestCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("success")) {
                    // On success, the dialog's OK button closes this screen.
                    Utility.show(this, "Successfully saved", jsonObject.getString("message"), "OK", view -> finish(), false);
                } else {
                    Utility.show(this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                // A JSON parse failure or a missing "success" or "message" key lands here and is
                // shown to the user.
                Utility.show(this, e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 100 with data and RESULT_OK is handled; the inner "requestCode" extra,
        // which defaults to 0, chooses the field to update.
        if (requestCode == 100 && intent != null && resultCode == RESULT_OK) {
            set(intent.getIntExtra("requestCode", 0), (SpinnerItem) intent.getSerializableExtra("spinnerItem"));
        }
    }

    private void set(int requestCode, SpinnerItem spinnerItem) {
        // Only code 1, the team layout, is handled; its first child is the TextView that shows the
        // chosen value.
        if (requestCode == 1) {
            ((TextView) linearLayoutTeam.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutTeam.setTag(spinnerItem);
        }
    }
}
