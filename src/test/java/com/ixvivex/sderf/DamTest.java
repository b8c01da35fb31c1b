package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J20: a dam observation post; the dam form's branches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoadBlockTest.Places.class)
public class DamTest {

    @Test
    public void postDamObservation() {
        RoadBlockTest.here(23.2599, 77.4126);
        RoadBlockTest.tile(Screens.login("SDERF", "9000000001", null), 7);
        DamActivity form = Screens.next(DamActivity.class);
        RoadBlockTest.pick(form, form.findViewById(R.id.linearLayoutDam), "Bhadbhada Dam");
        form.findViewById(R.id.radioGroupDL).findViewWithTag("1").performClick();
        ((EditText) form.findViewById(R.id.editTextNOG)).setText("2");
        RoadBlockTest.pick(form, form.findViewById(R.id.linearLayoutNOGC), "2 Meter");
        Screens.until(() -> Screens.texts(form).contains("Bhopal, Madhya Pradesh"));
        form.findViewById(R.id.buttonSubmit).performClick();
        RoadBlockTest.served();
        assertEquals("Observation saved for Bhadbhada Dam", RoadBlockTest.ok(form));
        assertTrue(form.isFinishing());
    }

    /** Below the danger mark asks how far; open gates ask how wide; the server's gate count; the dam is kept. */
    @Test
    public void damFormBranches() {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        RoadBlockTest.tile(dashboard, 7);
        DamActivity form = Screens.next(DamActivity.class);
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Utility.select(form, R.string.dam), RoadBlockTest.toast());
        RoadBlockTest.pick(form, form.findViewById(R.id.linearLayoutDam), "Kolar Dam");
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Utility.select(form, R.string.water_level_at_danger_mark), RoadBlockTest.toast());
        assertFalse(form.findViewById(R.id.linearLayoutDLC).isShown());
        form.findViewById(R.id.radioGroupDL).findViewWithTag("3").performClick();
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Utility.select(form, R.string.how_many_meters_down), RoadBlockTest.toast());
        RoadBlockTest.pick(form, form.findViewById(R.id.linearLayoutDLC), "Greater Than 5 Meter");
        EditText gates = form.findViewById(R.id.editTextNOG);
        gates.setText("9");
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Utility.select(form, R.string.how_many_meters_has_gate_been_opened), RoadBlockTest.toast());
        RoadBlockTest.pick(form, form.findViewById(R.id.linearLayoutNOGC), "1 Meter");
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Utility.check(form, R.string.location), RoadBlockTest.toast());

        RoadBlockTest.here(23.2, 77.08);
        form.findViewById(R.id.imageViewCurrentLocation).performClick();
        Screens.until(() -> Screens.texts(form).contains("Sehore, Madhya Pradesh"));
        form.findViewById(R.id.buttonSubmit).performClick();
        RoadBlockTest.served();
        assertEquals("Kolar Dam has only 8 gates", RoadBlockTest.toast());
        gates.setText("");
        assertFalse(form.findViewById(R.id.linearLayoutNOGC).isShown());
        form.findViewById(R.id.buttonSubmit).performClick();
        RoadBlockTest.served();
        assertEquals("Observation saved for Kolar Dam", RoadBlockTest.ok(form));

        RoadBlockTest.tile(dashboard, 7);
        DamActivity again = Screens.next(DamActivity.class);
        assertTrue(Screens.texts(again).contains("Kolar Dam"));
    }
}
