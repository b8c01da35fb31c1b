/*
 * Shows a live camera preview on a SurfaceView and offers two buttons: capture only shows a
 * message, and record toggles a one-second counter drawn on the button. The camera is opened in
 * onResume and again whenever the surface is created, and released in onPause, onDestroy and
 * surfaceDestroyed. A null check on camera decides whether a start or stop is needed. The Timer,
 * the seconds counter and the record button are shared between the click handler and the timer
 * task.
 */
package com.ixvivex.sderf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.ixvivex.sderf.core.Utility;

import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private Timer timer;
    /**
     * Zero means not recording; any positive value makes the next record click stop.
     */
    private int seconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        surfaceHolder.addCallback(this);
        Button buttonCapture = findViewById(R.id.buttonCapture);
        Button buttonRecord = findViewById(R.id.buttonRecord);
        buttonCapture.setOnClickListener(view -> Utility.show(this, "Image Captured"));
        findViewById(R.id.buttonCapture).setOnClickListener(v -> Utility.show(this, "Image Captured"));
        timer = new Timer();
        findViewById(R.id.buttonRecord).setOnClickListener(v -> {
            // The first tick runs at once and shows "STOP [0s]" before raising seconds to 1, so
            // after that a click takes this stop branch.
            if (seconds > 0) {
                seconds = 0;
                timer.cancel();
                // a cancelled Timer cannot schedule again
                timer = new Timer();
                buttonRecord.setText(R.string.record);
                Utility.show(this, "Video Captured");
                return;
            }
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Both the text and the increment run on the UI thread; ticks at 0, 1000 and
                    // 2000 ms show 0s, 1s and 2s.
                    runOnUiThread(() -> buttonRecord.setText(String.format(Locale.UK, "STOP [%ds]", seconds++)));
                }
            };
            timer.schedule(timerTask, 0, 1000);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving goes through finish, so BaseActivity's fade applies.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera == null)
            start_camera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null)
            stop_camera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from touching the button once the screen is gone.
        timer.cancel();
        if (camera != null)
            stop_camera();
    }

    private void start_camera() {
        try {
            // Camera.open takes the first back-facing camera; if it throws, the method returns
            // before touching parameters.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The preview is fixed at 176 by 144; a size the device does not support makes
        // setParameters throw, and the preview then keeps the camera's own size.
        parameters.setPreviewSize(176, 144);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The preview turns back by the display's rotation: 90 degrees upright, 0 in landscape,
        // 270 upside down and 180 in reverse landscape.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                camera.setDisplayOrientation(90);
                break;
            case Surface.ROTATION_90:
                camera.setDisplayOrientation(0);
                break;
            case Surface.ROTATION_180:
                camera.setDisplayOrientation(270);
                break;
            case Surface.ROTATION_270:
                camera.setDisplayOrientation(180);
                break;
        }
    }

    private void stop_camera() {
        // Requires a non-null camera; callers check first, except surfaceCreated, which swallows
        // the failure.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        try {
            // Any open camera is released so the preview is rebuilt against the new holder; with
            // no camera the stop throws and is ignored.
            stop_camera();
        } catch (Exception ignored) {
        }
        this.surfaceHolder = surfaceHolder;
        start_camera();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null)
            stop_camera();
    }
}
