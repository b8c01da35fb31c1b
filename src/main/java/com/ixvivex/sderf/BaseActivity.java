/*
 * Common base for the app's screens: on creation it opens the private "shared_p" preferences for
 * subclasses and applies the locale stored under "lng", defaulting to "hi"; finishing adds a fade
 * transition.
 */
package com.ixvivex.sderf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivex.sderf.core.Utility;

public class BaseActivity extends AppCompatActivity {
    protected SharedPreferences sharedPreferences;
    protected boolean animate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("shared_p", Context.MODE_PRIVATE);
        Utility.setLocale(sharedPreferences.getString("lng", "hi"), this, false);
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing animate closes the screen without the fade.
        if (animate)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
