/*
 * Drives the water-resources screens as the dam in-charge and the chief engineer against the stub
 * server and checks saves, histories and field limits. Each test logs in with Screens, opens a
 * screen from a dashboard tile or directly, and waits for the server with Screens.served(). It
 * fills the enabled slot or the gate rows, and submit() returns either the error toast or the
 * saved dialog's title and message. The time slot open for entry follows the "sderf.now" system
 * property, which clock() sets and the slot test clears again. Gate rows live in a ListView whose
 * row views are fetched fresh after each change.
 */
package com.ixvivex.sderf.wrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.DashboardActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.Screens;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * The water-resources screens against the stub server: the dam in-charge (damincharge, type "1", Kolar Dam with 8
 * gates) enters levels, gate openings and rainfall; the chief engineer (type "3") enters gauge levels.
 */
@RunWith(RobolectricTestRunner.class)
public class WrdTest {
    /**
     * These are the six reading slot fields, in the order the clock test opens them. A server time
     * of 09:30 on the previous day enables the first field, and 05:30 on the current day enables
     * the last.
     */
    private static final int[] SLOTS = {R.id.editText8, R.id.editText12, R.id.editText16, R.id.editText20, R.id.editText24, R.id.editText4};

    @Test
    public void damInChargeEntersReservoirLevelAndSeesItInHistory() {
        DashboardActivity dashboard = Screens.login("WRD", "damincharge", "wrd123");
        ReservoirActivity screen = tile(dashboard, 19, ReservoirActivity.class);
        assertEquals("Kolar Dam", Screens.text(screen, R.id.textViewDamName));
        // Only the slot the server opened is editable, so the reading goes into whichever field
        // active() finds.
        active(screen).setText("412.75");
        Screens.type(screen, R.id.edtUpdate, "118.6");
        // The message begins with the slot's hour and ends with the dam, so only its end is
        // checked.
        assertTrue(submit(screen).endsWith(" o'clock saved for Kolar Dam"));
        ReservoirActivity again = tile(dashboard, 19, ReservoirActivity.class);
        // Reopening the tile loads the saved slot value and the update field back from the server.
        assertTrue(Screens.texts(again).contains("412.75"));
        assertEquals("118.6", Screens.text(again, R.id.edtUpdate));
        list(again);
        assertTrue(Screens.texts(next(ReservoirListActivity.class)).contains("412.75"));
    }

    @Test
    public void damInChargeEntersGateOpeningAndSeesItInGateHistory() {
        DashboardActivity dashboard = Screens.login("WRD", "damincharge", "wrd123");
        GateOpeningActivity screen = tile(dashboard, 20, GateOpeningActivity.class);
        assertEquals("Kolar Dam [Total 8 Gates]", Screens.text(screen, R.id.textViewDamInfo));
        Screens.type(screen, R.id.editTextNGO, "3");
        Screens.type(screen, R.id.editTextPO, "1.5");
        Screens.type(screen, R.id.editTextDCM, "2");
        // The DCS field is computed from DCM as it is typed: 2 gives 70.630, shown with three
        // decimals.
        assertEquals("70.630", Screens.text(screen, R.id.editTextDCS));
        Screens.type(screen, R.id.editTextWaterLevel, "413.25");
        // The saved message counts the gates from the number typed in editTextNGO.
        assertEquals("Successfully saved: 3 gates of Kolar Dam saved", submit(screen));
        assertTrue(screen.isFinishing());
        list(tile(dashboard, 20, GateOpeningActivity.class));
        assertTrue(Screens.texts(next(DamGateHistoryActivity.class)).contains("413.25"));
    }

    @Test
    public void damInChargeOpensAndClosesGatesRowByRow() {
        Screens.login("WRD", "damincharge", "wrd123");
        // Typing a gate count of 2 gives the list two rows, each with its own gate, position,
        // discharge and time.
        GateOpeningNewActivity screen = gates(true);
        Screens.type(screen, R.id.editTextNGO, "2");
        View row = row(screen, 0);
        gate(row, "Gate NO 1");
        fill(row, "1.2");
        row.findViewById(R.id.editTextTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Accepting the picker unchanged stores the time as "HH:MM" in the row's time field tag.
        // The row is fetched again because the list may rebuild its views.
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertTrue(row(screen, 0).findViewById(R.id.editTextTime).getTag().toString().matches("\\d\\d:\\d\\d"));
        row = row(screen, 1);
        gate(row, "Gate NO 2");
        fill(row, "0.8");
        Screens.type(screen, R.id.editTextWaterLevel, "414.5");
        assertEquals("Successfully saved: 2 gates of Kolar Dam saved", submit(screen));
        assertTrue(screen.isFinishing());

        // Closing mode is chosen on a freshly opened screen. After a gate is picked, the row shows
        // how far that gate is open.
        screen = gates(false);
        Screens.type(screen, R.id.editTextNGO, "1");
        gate(row(screen, 0), "Gate NO 1");
        row = row(screen, 0);
        assertEquals("1.2 M Opened", Screens.text(row, R.id.textViewPOO));
        fill(row, "0.5");
        Screens.type(screen, R.id.editTextWaterLevel, "414.4");
        assertEquals("Successfully saved: 1 gates of Kolar Dam saved", submit(screen));

        screen = gates(false);
        Screens.type(screen, R.id.editTextNGO, "1");
        gate(row(screen, 0), "Gate NO 1");
        // After closing 0.5 from an opening of 1.2, gate 1 shows 1.2 − 0.5 = 0.7 M opened.
        assertEquals("0.7 M Opened", Screens.text(row(screen, 0), R.id.textViewPOO));
        list(screen);
        assertTrue(Screens.texts(next(DamGateHistoryActivity.class)).contains("414.4"));
    }

    @Test
    public void damInChargeEntersRainfallAndSeesItInHistory() {
        DashboardActivity dashboard = Screens.login("WRD", "damincharge", "wrd123");
        RainFallActivity screen = tile(dashboard, 21, RainFallActivity.class);
        assertEquals("Kolar Dam", Screens.text(screen, R.id.textViewDamName));
        Screens.type(screen, R.id.editTextRainFall, "23.5");
        assertEquals("Successfully saved: Rainfall saved for Kolar Dam", submit(screen));
        RainFallActivity again = tile(dashboard, 21, RainFallActivity.class);
        assertEquals("23.5", Screens.text(again, R.id.editTextRainFall));
        list(again);
        // The rainfall history uses the same list screen as the reservoir history.
        assertTrue(Screens.texts(next(ReservoirListActivity.class)).contains("23.5"));
    }

    @Test
    public void chiefEngineerEntersGaugeLevel() {
        DashboardActivity dashboard = Screens.login("WRD", "chiefengineer", "wrd123");
        GaugeActivity screen = tile(dashboard, 22, GaugeActivity.class);
        Spinner stations = screen.findViewById(R.id.appCompatSpinner);
        // The station spinner has three entries. The test uses positions 1 and 2.
        assertEquals(3, stations.getCount());
        station(stations, 1);
        active(screen).setText("101.25");
        assertEquals("Successfully saved: Gauge reading saved for Jabalpur Gwarighat (Narmada)", submit(screen));
        // The same screen takes a second station's reading.
        station(stations, 2);
        active(screen).setText("98.64");
        assertEquals("Successfully saved: Gauge reading saved for Bhopal Kaliasot", submit(screen));
        GaugeActivity again = tile(dashboard, 22, GaugeActivity.class);
        // On a reopened screen the first station's reading appears only after that station is
        // picked again.
        assertFalse(Screens.texts(again).contains("101.25"));
        station(again.findViewById(R.id.appCompatSpinner), 1);
        assertTrue(Screens.texts(again).contains("101.25"));
    }

    /** The server's clock picks the one slot open for entry; a reading day runs from 8 am to 8 am. */
    @Test
    public void activeSlotFollowsTheServerClock() {
        // Each entry is "day offset T time" for clock(), running through one reading day. Times
        // 09:30 to 21:30 of the previous day and 01:30 and 05:30 of the current day should each
        // open SLOTS[i] in turn.
        String[] times = {"-1T09:30", "-1T13:30", "-1T17:30", "-1T21:30", "0T01:30", "0T05:30"};
        Screens.login("WRD", "damincharge", "wrd123");
        ReservoirActivity screen = null;
        try {
            for (int i = 0; i < times.length; i++) {
                clock(times[i]);
                // The screen is opened directly rather than from a tile, so it reads the server
                // clock that was just set.
                screen = Screens.open(ReservoirActivity.class);
                Screens.served();
                assertEquals(SLOTS[i], active(screen).getId());
                // The values are "500.5", "501.5" and so on. The loop after this one finds all six
                // on the last screen opened.
                active(screen).setText("50" + i + ".5");
                assertTrue(submit(screen).startsWith("Successfully saved"));
            }
            for (int i = 0; i < SLOTS.length; i++)
                assertEquals("50" + i + ".5", Screens.text(screen, SLOTS[i]));
            // The in-charge must be logged out before the chief engineer logs in.
            Screens.database().logout();
            Screens.login("WRD", "chiefengineer", "wrd123");
            // The gauge screen opens slots on its own boundaries: 11:59 opens the first slot,
            // 12:00 the second, 19:59 the third, and 07:59 the fourth.
            String[] gauge = {"0T11:59", "0T12:00", "0T19:59", "0T07:59"};
            for (int i = 0; i < gauge.length; i++) {
                clock(gauge[i]);
                GaugeActivity gaugeScreen = Screens.open(GaugeActivity.class);
                Screens.served();
                assertEquals(SLOTS[i], active(gaugeScreen).getId());
            }
        } finally {
            // The property is cleared even if an assert fails, so later tests run on the real
            // clock.
            System.clearProperty("sderf.now");
        }
    }

    @Test
    public void gateCountAndPositionLimits() {
        Screens.login("WRD", "damincharge", "wrd123");
        GateOpeningActivity single = Screens.open(GateOpeningActivity.class);
        Screens.served();
        Screens.type(single, R.id.editTextNGO, "9");
        // On the single-gate screen a count above the dam's 8 gates is cleared, but 0 is kept.
        assertEquals("", Screens.text(single, R.id.editTextNGO));
        Screens.type(single, R.id.editTextNGO, "0");
        assertEquals("0", Screens.text(single, R.id.editTextNGO));
        Screens.type(single, R.id.editTextDCM, "4");
        Screens.type(single, R.id.editTextDCM, "");
        // Clearing DCM clears the computed DCS as well.
        assertEquals("", Screens.text(single, R.id.editTextDCS));

        GateOpeningNewActivity screen = gates(true);
        Screens.type(screen, R.id.editTextNGO, "0");
        // The multi-gate screen rejects both 0 and 9, leaving the count empty.
        assertEquals("", Screens.text(screen, R.id.editTextNGO));
        Screens.type(screen, R.id.editTextNGO, "9");
        assertEquals("", Screens.text(screen, R.id.editTextNGO));
        Screens.type(screen, R.id.editTextNGO, "1");
        View row = row(screen, 0);
        gate(row, "Gate NO 5");
        fill(row, "25");
        // In opening mode 25 is kept. It is replaced by 2.5 before saving, so the closing checks
        // below start from 2.5.
        assertEquals("25", Screens.text(row, R.id.editTextPO));
        fill(row, "2.5");
        Screens.type(screen, R.id.editTextWaterLevel, "414.9");
        assertEquals("Successfully saved: 1 gates of Kolar Dam saved", submit(screen));

        screen = gates(false);
        Screens.type(screen, R.id.editTextNGO, "1");
        row = row(screen, 0);
        // In closing mode the position stays disabled until a gate is picked.
        assertFalse(row.findViewById(R.id.editTextPO).isEnabled());
        String offered = offered(row);
        // Only gates that were saved as open are offered for closing: gate 5 is offered and gate 8
        // is not.
        assertTrue(offered, offered.contains("Gate NO 5") && !offered.contains("Gate NO 8"));
        gate(row, "Gate NO 5");
        row = row(screen, 0);
        assertTrue(row.findViewById(R.id.editTextPO).isEnabled());
        fill(row, "3");
        // A closing position of 3 exceeds gate 5's opening of 2.5, so it is cleared, while 2 is
        // kept.
        assertEquals("", Screens.text(row, R.id.editTextPO));
        fill(row, "2");
        assertEquals("2", Screens.text(row, R.id.editTextPO));
    }

    @Test
    public void rowChecksStopTheSave() {
        Screens.login("WRD", "damincharge", "wrd123");
        GateOpeningNewActivity screen = gates(true);
        // The save checks run in this order: gate count, then each row's gate, then duplicate
        // gates, then water level.
        assertEquals(Utility.check(screen, R.string.no_of_gate_opened), submit(screen));
        Screens.type(screen, R.id.editTextNGO, "2");
        assertEquals(Utility.select(screen, R.string.gate), submit(screen));
        for (int i = 0; i < 2; i++) {
            View row = row(screen, i);
            gate(row, "Gate NO 4");
            fill(row, "1");
        }
        Screens.type(screen, R.id.editTextWaterLevel, "415");
        assertEquals("Duplicate Gate Number selected.", submit(screen));
        // A different gate on the second row clears the duplicate. Emptying the water level then
        // shows that check comes next.
        gate(row(screen, 1), "Gate NO 6");
        Screens.type(screen, R.id.editTextWaterLevel, "");
        assertEquals(Utility.check(screen, R.string.water_level), submit(screen));
        Screens.type(screen, R.id.editTextWaterLevel, "415");
        assertEquals("Successfully saved: 2 gates of Kolar Dam saved", submit(screen));
    }

    /** Sets the stub server's clock to a day (0 today, -1 yesterday) and time, e.g. "-1T09:30". */
    private static void clock(String dayTime) {
        String[] at = dayTime.split("T");
        // The day offset is added to today's date, and the result is written as "date T time" to
        // the property the stub server reads.
        System.setProperty("sderf.now", LocalDate.now().plusDays(Integer.parseInt(at[0])) + "T" + at[1]);
    }

    /** Taps the dashboard tile with this id; returns the screen it opens, once the server has answered. */
    private static <T extends Activity> T tile(DashboardActivity dashboard, int id, Class<T> type) {
        Screens.tile(dashboard, id);
        return next(type);
    }

    private static <T extends Activity> T next(Class<T> type) {
        // Screens.served() waits for the screen's server call, so the data it loads is in place
        // before the caller reads it.
        T screen = Screens.next(type);
        Screens.served();
        return screen;
    }

    /** Taps the toolbar's list item. */
    private static void list(Activity screen) {
        // The short wait lets the toolbar menu be filled before the list item is looked up.
        Screens.wait(100);
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.itemList));
        menu.performIdentifierAction(R.id.itemList, 0);
    }

    /** The one slot field the screen enables. */
    private static EditText active(Activity screen) {
        EditText found = null;
        for (int id : SLOTS) {
            EditText slot = screen.findViewById(id);
            if (slot != null && slot.isEnabled()) {
                // Finding a second enabled slot fails the test, so at most one slot is open. The
                // result is null if none is.
                assertEquals(null, found);
                found = slot;
            }
        }
        return found;
    }

    /** Taps submit; returns the toast it gives, or the saved dialog's title and message after tapping OK. */
    private static String submit(Activity screen) {
        // The toast count and the latest dialog are recorded before the tap. The wait ends when
        // either one changes.
        int toasts = ShadowToast.shownToastCount();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.buttonSubmit).performClick();
        Screens.until(() -> ShadowToast.shownToastCount() > toasts || ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        // An unchanged dialog means the screen only toasted, so an error text is returned.
        if (saved == before)
            return ShadowToast.getTextOfLatestToast();
        // Screens.ok presses OK and returns the dialog's message. served() then waits for whatever
        // the screen does next.
        String message = shadowOf(saved).getTitle() + ": " + Screens.ok(screen);
        Screens.served();
        return message;
    }

    /** The multi-gate screen, run from its Intent, in opening or closing mode. */
    private static GateOpeningNewActivity gates(boolean opening) {
        GateOpeningNewActivity screen = Screens.open(GateOpeningNewActivity.class);
        Screens.served();
        assertEquals("Kolar Dam [Total 8 Gates]", Screens.text(screen, R.id.textViewDamInfo));
        if (!opening)
            ((RadioGroup) screen.findViewById(R.id.radioGroup)).getChildAt(0).performClick();
        return screen;
    }

    /** Row i of the gate list, scrolled into view. */
    private static View row(GateOpeningNewActivity screen, int i) {
        ListView list = screen.findViewById(R.id.listView);
        list.setSelection(i);
        Screens.wait(50);
        // The ListView holds views only for the visible rows, so the index is taken relative to
        // the first visible position.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String offered(View row) {
        // The texts of every gate the row's spinner offers are joined with ";" after each one.
        Spinner spinner = row.findViewById(R.id.appCompatSpinner);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++)
            out.append(((SpinnerItem) spinner.getItemAtPosition(i)).getValue()).append(';');
        return out.toString();
    }

    private static void gate(View row, String label) {
        Spinner spinner = row.findViewById(R.id.appCompatSpinner);
        // The last spinner entry matching the label is selected. The wait lets the row react,
        // which may rebuild it.
        for (int i = 0; i < spinner.getCount(); i++)
            if (((SpinnerItem) spinner.getItemAtPosition(i)).getValue().equals(label))
                spinner.setSelection(i);
        Screens.wait(50);
    }

    /** Types a row's position and its discharge, 2 cumecs. */
    private static void fill(View row, String position) {
        ((EditText) row.findViewById(R.id.editTextPO)).setText(position);
        ((EditText) row.findViewById(R.id.editTextDCM)).setText("2");
        ((EditText) row.findViewById(R.id.editTextDCS)).setText("70.630");
    }

    private static void station(Spinner stations, int position) {
        // Picking a station loads its saved readings from the server, so the code waits for that
        // answer.
        stations.setSelection(position);
        Screens.wait(50);
        Screens.served();
    }
}
