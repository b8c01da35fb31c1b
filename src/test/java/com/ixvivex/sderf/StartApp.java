package com.ixvivex.sderf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): starts the stub server, launches the
 * manifest's launcher activity under Robolectric, lets the app run its own flow and prints each
 * screen it lands on with the texts shown there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Stub server: " + Screens.server());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            Activity activity = Screens.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            Screens.wait(2000);
            System.out.println("== " + activity.getClass().getName() + "\n" + Screens.texts(activity));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }
}
