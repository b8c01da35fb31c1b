/*
 * Shows one incident's photo full screen: the Incident arrives serialized in the starting Intent,
 * Utility.photoURL turns its photo value into a URL, and Glide loads that URL scaled to fit the
 * ImageView.
 */
package com.ixvivex.sderf;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvivex.sderf.core.Utility;

import java.util.Objects;

public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.incident_photo);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The starting Intent must carry an Incident under "global_key"; without it this cast
        // yields null and incident.getPhoto() below throws.
        Incident incident = (Incident) getIntent().getSerializableExtra("global_key");

        ImageView imageView = findViewById(R.id.imageView);
        Glide.with(this)
                .load(Utility.photoURL(incident.getPhoto()))
                .fitCenter()
                .into(imageView);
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
