/*
 * Shows the signed-in user's profile from the local store. SqLite.instance(this).getLogin()
 * supplies a Login whose name, mobile and district fill three text views, and the up arrow goes
 * back.
 */
package com.ixvivex.sderf.revenue;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.SqLite;

import java.util.Objects;

public class ProfileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.profile);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        TextView textViewName = findViewById(R.id.textViewName);
        TextView textViewMobileNo = findViewById(R.id.textViewMobileNo);
        TextView textViewDistrict = findViewById(R.id.textViewDistrict);

        // The Login is read once, when the screen is created, so changes made elsewhere appear
        // only after the activity is opened again.
        Login login = SqLite.instance(this).getLogin();
        textViewName.setText(login.getName());
        // An empty mobile number is shown as "N/A" instead of a blank field.
        textViewMobileNo.setText(login.getMobile().equals("") ? "N/A" : login.getMobile());
        textViewDistrict.setText(login.getDistrict());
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
