/*
 * A splash screen that shows the version name and bounces the logo. One second later it hands off
 * to Utility.goFirst, unless the screen is already closing.
 */
package com.ixvivex.sderf;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixvivex.sderf.core.Utility;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        animate=false;
        ((TextView) findViewById(R.id.textViewVersion)).setText(String.format("Version - %s", BuildConfig.VERSION_NAME));
        findViewById(R.id.imageViewLogo).startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
        // The delayed call does nothing if this screen has already been closed.
        new Handler().postDelayed(() -> {
            if (!isFinishing())
                Utility.goFirst(WelcomeActivity.this);
        }, 1000);
    }
}
