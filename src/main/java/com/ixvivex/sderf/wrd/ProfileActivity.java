/*
 * Edits the name held in the locally stored login record. The record is read from the local store
 * to prefill the name field. Submit posts the new name, and only when the server reports success
 * is that name written back to the stored record.
 */
package com.ixvivex.sderf.wrd;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import java.util.Objects;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements ApiListener {

    private Login login;
    /**
     * Name sent with the latest request. onResponse stores this value rather than the current
     * text, so edits made after tapping submit are not saved.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrd_profile);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.profile);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        final EditText editTextName = findViewById(R.id.editTextName);
        final Button buttonSubmit = findViewById(R.id.buttonSubmit);

        login = SqLite.instance(this).getLogin();

        editTextName.setText(login.getName());

        buttonSubmit.setOnClickListener(view -> {
            name = editTextName.getText().toString();
            // An empty name is rejected before any request is made.
            if (name.isEmpty()) {
                Utility.show(ProfileActivity.this, Utility.check(ProfileActivity.this, R.string.name));
                return;
            }

            Data data = new Data();
            data.put("emp_name", name);

            ApiCaller apiCaller = new ApiCaller(ProfileActivity.this, 1, data.toString(), getString(R.string.please_wait));
            apiCaller.start("updateCUGDetail");
        });
    }

    @Override
    public void onResponse(String response, int req_code) {
        switch (req_code) {
            case 1:
                try {
                    JSONObject result = new JSONObject(response);
                    // The server message is shown for both outcomes; the local record changes only
                    // when "success" is true.
                    Utility.show(ProfileActivity.this, result.getString("message"));
                    if (result.getBoolean("success")) {
                        login.setName(name);
                        SqLite.instance(this).update(login);
                    }
                } catch (Exception e) {
                    Utility.show(ProfileActivity.this, e);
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
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
