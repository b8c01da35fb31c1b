/*
 * Completes OTP login. It takes the token LoginActivity passed under "global_key1" and sends it,
 * with each PIN the KeyBoard reports, to "verifyOtp". On success, the keys present in "data"
 * choose one of three Login shapes, which is saved in SqLite with the same token before going to
 * the first screen.
 */
package com.ixvivex.sderf;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.KeyBoard;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import org.json.JSONObject;

public class OTPActivity extends BaseActivity implements ApiListener {

    private KeyBoard keyBoard;
    /**
     * Token from the login step; it ties each OTP attempt to that request and is also stored as
     * the session token.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        animate = false;
        getIntent().getStringExtra("global_key");
        token = getIntent().getStringExtra("global_key1");
        ((TextView) findViewById(R.id.textViewVersion)).setText(String.format("Version - %s", BuildConfig.VERSION_NAME));
        keyBoard = findViewById(R.id.keyBoard);
        // Each PIN the KeyBoard delivers triggers a new verification request.
        keyBoard.setPinListener((k, pin) -> OTP(pin));
    }

    private void OTP(String pin) {
        Data data = new Data();
        data.put("otp", pin);
        data.put("token", token);
        new ApiCaller(OTPActivity.this, 1, data.toString(), getString(R.string.please_wait)).start("verifyOtp");
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONObject data = jsonObject.getJSONObject("data");
                keyBoard.showCorrectMessage();
                // "emp_no" marks an employee profile with work, designation, charge and team, and
                // "ri_circle_code" marks a revenue-circle profile. Anything else is stored with
                // only name and mobile.
                if (data.has("emp_no")) {
                    SqLite.instance(this).login(new Login(
                            data.getString("name"), data.getString("mobile"), data.getString("emp_no"), data.getString("work"), data.getString("dist_name"), data.getString("dist_cd"), data.getString("designation_name"),
                            data.getString("designation_id"), data.getString("charge_name"), data.getString("charge_id"), data.getString("team_name"), data.getString("team_id")
                    ), token);
                } else if (data.has("ri_circle_code")) {
                    SqLite.instance(this).login(new Login(
                            data.getString("name"), data.getString("mobile"), data.getString("bhu_code"), data.getString("halka_number"), data.getString("ri_circle_code"),
                            data.getString("dist_name"), data.getString("dist_cd"), data.getString("teh_name"), data.getString("teh_cd")
                    ), token);
                } else {
                    SqLite.instance(this).login(new Login(data.getString("name"), data.getString("mobile")), token);
                }
                Utility.goFirst(this, true);
            } else {
                // A false "success" only marks the PIN wrong, so the user can enter another one.
                keyBoard.showWrongMessage();
            }
            // The server message is shown after either outcome.
            Utility.show(this, jsonObject.getString("message"));
        } catch (Exception exception) {
            Utility.show(this, exception);
        }
    }
}
