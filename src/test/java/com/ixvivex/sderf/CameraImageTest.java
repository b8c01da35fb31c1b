/*
 * Robolectric tests that open CameraActivity and ImageActivity straight from an Intent through the
 * Screens helper. The camera test checks the live preview and both buttons through the shadow
 * camera and the latest toast. The image test passes a flood incident as "global_key" and checks
 * the title and the photo.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** J37 and J38: the two screens nothing in the app starts, run from their Intent. */
@RunWith(RobolectricTestRunner.class)
public class CameraImageTest {
    @Test
    public void cameraScreenShowsPreviewAndItsButtonsAnswer() {
        CameraActivity screen = Screens.open(CameraActivity.class);
        // The activity's private "camera" field is read by reflection to get its shadow.
        ShadowCamera camera = shadowOf(Screens.<Camera>field(screen, "camera"));
        assertTrue(camera.isPreviewing());
        assertSame(((SurfaceView) screen.findViewById(R.id.surfaceView)).getHolder(), camera.getPreviewDisplay());
        screen.findViewById(R.id.buttonCapture).performClick();
        assertEquals("Image Captured", ShadowToast.getTextOfLatestToast());
        Button record = screen.findViewById(R.id.buttonRecord);
        record.performClick();
        // Recording is under way once the label switches to a running "STOP [" text; until waits
        // for that change.
        Screens.until(() -> record.getText().toString().startsWith("STOP ["));
        // The second click stops recording, which restores the label and shows the video toast.
        record.performClick();
        assertEquals(screen.getString(R.string.record), record.getText().toString());
        assertEquals("Video Captured", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageScreenShowsTheIncidentPhoto() {
        // The incident comes from the IncidentTest helpers with one mobile number and the flood
        // type.
        Incident flood = IncidentTest.incident(IncidentTest.list("9000000001"), IncidentTest.FLOOD);
        ImageActivity screen = Screens.open(ImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("global_key", flood));
        assertEquals(screen.getString(R.string.incident_photo), screen.getTitle().toString());
        // The photo check is left to ReportTest.shows, which is given the view and the sizes 64
        // and 48.
        ReportTest.shows(screen.findViewById(R.id.imageView), 64, 48);
    }
}
