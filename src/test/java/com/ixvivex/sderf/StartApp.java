package com.ixvivex.sderf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): starts the stub server, launches the
 * manifest's launcher activity under Robolectric, lets the app run its own flow and prints each
 * screen it lands on with the texts shown there; the last one is drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Stub server: " + Screens.server());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Screens.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            Screens.wait(2000);
            System.out.println("== " + activity.getClass().getName() + "\n" + Screens.texts(activity));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
