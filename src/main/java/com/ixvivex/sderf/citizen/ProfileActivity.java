/*
 * Shows the stored login's name and mobile number, read once in onCreate through SqLite.instance.
 */
package com.ixvivex.sderf.citizen;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.SqLite;

import java.util.Objects;

public class ProfileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citizen_profile);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		this.setTitle(R.string.profile);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		TextView textViewName = this.findViewById(R.id.textViewName);
		TextView textViewMobileNo = this.findViewById(R.id.textViewMobileNo);

		// An empty name shows "N/A"; the mobile number is shown as stored.
		Login login = SqLite.instance(this).getLogin();
		textViewName.setText(login.getName().isEmpty() ? "N/A" : login.getName());
		textViewMobileNo.setText(login.getMobile());
	}

	@Override
	public boolean onSupportNavigateUp() {
		this.onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		// finish runs after the default back handling and ends this screen.
		super.onBackPressed();
		finish();
	}
}
