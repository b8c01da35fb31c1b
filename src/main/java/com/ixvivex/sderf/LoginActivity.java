/*
 * Runs a two-step login screen. The user first taps a user-type box, and that view's tag becomes
 * `type`. The form then reshapes itself for that type, and the button validates the input and
 * sends a "login" request through ApiCaller. `onResponse` then takes one of two paths. A string in
 * "data" is an OTP token, and control passes to OTPActivity together with the entered `mobile`. An
 * object in "data" is a full profile, which is stored through SqLite before going to the first
 * screen.
 */
package com.ixvivex.sderf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Implements ApiListener so the ApiCaller started with request code 1 reports back through
 * onResponse.
 */
public class LoginActivity extends BaseActivity implements ApiListener {

    /**
     * Tag string of the last tapped type view; set before the login form is shown and read by the
     * submit handler and the title.
     */
    private String type;
    /**
     * Kept as a field so otp() can forward the entered value after the asynchronous response
     * arrives.
     */
    private String mobile;
    private LinearLayout linearLayoutButton;
    private LinearLayout linearLayoutLogin;
    private TextView textViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        animate = false;
        ((TextView) findViewById(R.id.textViewVersion)).setText(String.format("Version - %s", BuildConfig.VERSION_NAME));
        EditText editTextMobile = findViewById(R.id.editTextMobile);
        TextInputLayout textInputLayoutPassword = findViewById(R.id.textInputLayoutPassword);
        Button buttonGetOTP = findViewById(R.id.buttonGetOTP);
        linearLayoutButton = findViewById(R.id.linearLayoutButton);
        linearLayoutLogin = findViewById(R.id.linearLayoutLogin);
        textViewTitle = findViewById(R.id.textViewTitle);
        // Starts on the type chooser; the login form stays hidden until a type is picked.
        showUserTypes(true);

        // One listener serves the four boxes and the view tagged PATWARI. Only the tag decides the
        // form: "SDERF"/"CITIZEN" give a 10-digit number field, "REVENUE"/"WRD" give username plus
        // password, and any other tag falls to the numeric 20-character username layout.
        View.OnClickListener onClickListener = v -> {
            type = v.getTag().toString();
            if (type.equals("SDERF") || type.equals("CITIZEN")) {
                editTextMobile.setHint(R.string.enter_mobile_number);
                editTextMobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                editTextMobile.setGravity(Gravity.CENTER);
                editTextMobile.setTypeface(Typeface.DEFAULT_BOLD);
                editTextMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Caps input at 10 characters, so typing an 11th digit is rejected by the field
                // itself.
                editTextMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                textInputLayoutPassword.setVisibility(View.GONE);
                buttonGetOTP.setText(R.string.get_otp);
            } else if (type.equals("REVENUE") || type.equals("WRD")) {
                editTextMobile.setHint(R.string.username);
                editTextMobile.setInputType(InputType.TYPE_CLASS_TEXT);
                editTextMobile.setTypeface(Typeface.DEFAULT);
                editTextMobile.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                editTextMobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                // Usernames allow up to 45 characters of any text.
                editTextMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(45)});
                textInputLayoutPassword.setHint(R.string.password);
                textInputLayoutPassword.setVisibility(View.VISIBLE);
                buttonGetOTP.setText(R.string.login);
            } else {
                editTextMobile.setHint(R.string.enter_patwari_username);
                editTextMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
                editTextMobile.setGravity(Gravity.CENTER);
                editTextMobile.setTypeface(Typeface.DEFAULT_BOLD);
                editTextMobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                editTextMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                textInputLayoutPassword.setVisibility(View.GONE);
                buttonGetOTP.setText(R.string.get_otp);
            }
            // Clears both fields so input typed under a previous type does not carry over to the
            // new one.
            editTextMobile.setText("");
            Objects.requireNonNull(textInputLayoutPassword.getEditText()).setText("");
            // Must run after `type` is set, since the title built here reads it.
            showUserTypes(false);
        };
        findViewById(R.id.box1).setOnClickListener(onClickListener);
        findViewById(R.id.box2).setOnClickListener(onClickListener);
        findViewById(R.id.box3).setOnClickListener(onClickListener);
        findViewById(R.id.box4).setOnClickListener(onClickListener);
        linearLayoutButton.findViewWithTag("PATWARI").setOnClickListener(onClickListener);

        // Builds the request payload per type. Any failed check shows a message and returns before
        // ApiCaller is created, so no request is sent.
        buttonGetOTP.setOnClickListener(v -> {
            mobile = editTextMobile.getText().toString();
            Data data = new Data();
            if (type.equals("SDERF") || type.equals("CITIZEN")) {
                // The number is only sent when Utility.checkNumber accepts it.
                if (Utility.checkNumber(mobile)) {
                    data.put("number", mobile);
                } else {
                    Utility.show(LoginActivity.this, Utility.check(this, R.string.mobile_number));
                    return;
                }
            } else if (type.equals("REVENUE") || type.equals("WRD")) {
                if (mobile.isEmpty()) {
                    Utility.show(LoginActivity.this, Utility.check(this, R.string.username));
                    return;
                }
                // Password is read only for username/password types; requireNonNull throws if the
                // layout has no inner EditText.
                String pass = Objects.requireNonNull(Objects.requireNonNull(textInputLayoutPassword.getEditText()).getText()).toString();
                if (pass.isEmpty()) {
                    Utility.show(LoginActivity.this, Utility.check(this, R.string.password));
                    return;
                } else {
                    data.put("user", mobile);
                    data.put("pass", pass);
                }
            } else {
                if (mobile.isEmpty()) {
                    Utility.show(LoginActivity.this, Utility.check(this, R.string.patwari_username));
                    return;
                } else {
                    data.put("user", mobile);
                }
            }
            // Every type also sends "app" and an empty "notification_token". For example, CITIZEN
            // with 9876543210 sends number, app=CITIZEN and notification_token.
            data.put("app", type);
            data.put("notification_token", "");
            // Request code 1 comes back in onResponse; the endpoint name is passed to start.
            new ApiCaller(LoginActivity.this, 1, data.toString(), getString(R.string.please_wait)).start("login");
        });
    }

    /**
     * Switches between the type chooser and the login form so that exactly one of the two panels
     * is visible.
     */
    private void showUserTypes(boolean show) {
        if (show) {
            linearLayoutButton.setVisibility(View.VISIBLE);
            linearLayoutLogin.setVisibility(View.GONE);
            textViewTitle.setText(R.string.select_user_type);
        } else {
            linearLayoutButton.setVisibility(View.GONE);
            linearLayoutLogin.setVisibility(View.VISIBLE);
            textViewTitle.setText(String.format("Login AS %s", type));
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the login form returns to the type chooser instead of leaving the activity.
        if (linearLayoutLogin.getVisibility() == View.VISIBLE) {
            showUserTypes(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * OTPActivity reads "global_key1" as the token it sends with the OTP, so these keys must match
     * there.
     */
    private void otp(String token) {
        Intent intent = new Intent(this, OTPActivity.class);
        intent.putExtra("global_key", mobile);
        intent.putExtra("global_key1", token);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The shape of "data" picks the path: a string is a token for OTP verification, while
            // an object is a completed login with its own "token".
            if (jsonObject.getBoolean("success")) {
                if (jsonObject.get("data") instanceof String) {
                    otp(jsonObject.getString("data"));
                } else {
                    JSONObject data = jsonObject.getJSONObject("data");
                    SqLite.instance(this).login(new Login(
                            data.getString("name"), data.getString("mobile"), data.getString("type"), data.getString("dist_name"), data.getString("dist_cd")
                    ), data.getString("token"));
                    Utility.goFirst(this, true);
                }
            }
            // Runs for success and failure alike, and even after goFirst; a missing "message"
            // throws and lands in the catch.
            Utility.show(this, jsonObject.getString("message"));
        } catch (Exception exception) {
            // Malformed JSON or any missing key is shown to the user instead of crashing.
            Utility.show(this, exception);
        }
    }
}
