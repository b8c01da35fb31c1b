/*
 * Shows the signed-in patwari's profile from the local store: name, mobile and district, plus the
 * bhu code, halka number, RI circle code and tehsil that the patwari login keeps. The up arrow
 * goes back.
 */
package com.ixvivex.sderf.patwari;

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
        setContentView(R.layout.activity_patwari_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.profile);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Login login = SqLite.instance(this).getLogin();
        ((TextView) findViewById(R.id.textViewName)).setText(login.getName());
        ((TextView) findViewById(R.id.textViewMobileNo)).setText(login.getMobile());
        ((TextView) findViewById(R.id.textViewDistrict)).setText(login.getDistrict());
        ((TextView) findViewById(R.id.textViewBhuCode)).setText(login.getBhuCode());
        ((TextView) findViewById(R.id.textViewHalkaNo)).setText(login.getHalkaNo());
        ((TextView) findViewById(R.id.textViewRiCircleCode)).setText(login.getRiCircleCode());
        ((TextView) findViewById(R.id.textViewTehsil)).setText(login.getTehsil());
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
