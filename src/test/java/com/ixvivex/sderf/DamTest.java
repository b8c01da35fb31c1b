/*
 * Drives the dam observation form (tile 7) through Robolectric. One test sends a complete
 * observation at a fixed location. The other submits after each missing field to see which message
 * comes, and shows the extra questions the water-level and gate answers bring up. It also covers
 * the gate count the server rejects, and that the chosen dam is kept for the next visit.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J20: a dam observation post; the dam form's branches. */
@RunWith(RobolectricTestRunner.class)
public class DamTest {

    @Test
    public void postDamObservation() {
        Screens.locate(23.2599, 77.4126);
        Screens.tile(Screens.login("SDERF", "9000000001", null), 7);
        DamActivity form = Screens.next(DamActivity.class);
        Screens.pick(form, R.id.linearLayoutDam, "Bhadbhada Dam");
        // Radio buttons are found by tag; tag "1" is the choice that asks no follow-up distance,
        // unlike tag "3" below.
        form.findViewById(R.id.radioGroupDL).findViewWithTag("1").performClick();
        Screens.type(form, R.id.editTextNOG, "2");
        Screens.pick(form, R.id.linearLayoutNOGC, "2 Meter");
        Screens.until(() -> Screens.texts(form).contains("Bhopal, Madhya Pradesh"));
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Observation saved for Bhadbhada Dam", Screens.saved(form));
        assertTrue(form.isFinishing());
    }

    /** Below the danger mark asks how far; open gates ask how wide; the server's gate count; the dam is kept. */
    @Test
    public void damFormBranches() {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        Screens.tile(dashboard, 7);
        DamActivity form = Screens.next(DamActivity.class);
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.dam));
        Screens.pick(form, R.id.linearLayoutDam, "Kolar Dam");
        // With a dam picked, the next missing answer is the water level, and its follow-up row
        // stays hidden until a level is chosen.
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.water_level_at_danger_mark));
        assertFalse(form.findViewById(R.id.linearLayoutDLC).isShown());
        form.findViewById(R.id.radioGroupDL).findViewWithTag("3").performClick();
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.how_many_meters_down));
        Screens.pick(form, R.id.linearLayoutDLC, "Greater Than 5 Meter");
        EditText gates = form.findViewById(R.id.editTextNOG);
        gates.setText("9");
        // A non-empty gate count makes the gate-opening question required.
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.how_many_meters_has_gate_been_opened));
        Screens.pick(form, R.id.linearLayoutNOGC, "1 Meter");
        Screens.submit(form, R.id.buttonSubmit, Utility.check(form, R.string.location));

        // A new position only reaches the form once the current-location button is tapped.
        Screens.locate(23.2, 77.08);
        form.findViewById(R.id.imageViewCurrentLocation).performClick();
        Screens.until(() -> Screens.texts(form).contains("Sehore, Madhya Pradesh"));
        form.findViewById(R.id.buttonSubmit).performClick();
        Screens.served();
        // The server rejects 9 gates for a dam it lists with 8, so the form stays open.
        assertEquals("Kolar Dam has only 8 gates", ShadowToast.getTextOfLatestToast());
        // Clearing the count hides the opening question again, and the observation is then
        // accepted without it.
        gates.setText("");
        assertFalse(form.findViewById(R.id.linearLayoutNOGC).isShown());
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Observation saved for Kolar Dam", Screens.saved(form));

        // Reopening tile 7 must show the dam chosen last time.
        Screens.tile(dashboard, 7);
        DamActivity again = Screens.next(DamActivity.class);
        assertTrue(Screens.texts(again).contains("Kolar Dam"));
    }
}
