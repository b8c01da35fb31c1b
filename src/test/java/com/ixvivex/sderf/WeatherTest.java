/*
 * The weather flow is driven here: login, the home tile into the report list, the add button into
 * the form, then back to the list. The first test lets the device location fill the place. It
 * saves a Light Rain report, finds it with its hours and colour, then picks yesterday's date,
 * whose list must lack it. The second test steps through the form's refusals in order and the
 * coupling of the two expected-hours rows. It sets the place by a map tap and checks Weather's
 * colour and image for unknown and upper-case types. Screens.served is called after each return to
 * the list, before its rows are read.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** J19: weather reports for a date, adding one; the weather form's checks and the colours of the weather types. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Test
    public void addWeatherReportAndSeeItInTheList() {
        // The device is put at Indore, so the form can fill in "Indore, Madhya Pradesh" by itself,
        // without a map tap.
        Screens.locate(22.7196, 75.8577);
        WeatherListActivity list = list();
        WeatherActivity form = add(list);
        Screens.until(() -> Screens.texts(form).contains("Indore, Madhya Pradesh"));
        // The third box is the Light Rain type: its row is looked up by that name below and takes
        // the third colour, blue_light.
        form.findViewById(R.id.box3).performClick();
        // The radio tags are the hour counts: 3 hours so far and 5 expected, as the list row shows
        // later.
        form.findViewById(R.id.radioGroup1).findViewWithTag("3").performClick();
        form.findViewById(R.id.radioGroup2).findViewWithTag("5").performClick();
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Weather report saved", Screens.saved(form));
        assertTrue(form.isFinishing());

        Screens.back(list);
        Screens.served();
        CardView row = row(list, "Light Rain");
        // Each row's text runs type, then the hours label with its value, then the expected-hours
        // label with its value, one per line.
        assertTrue(Screens.texts(list).contains("Light Rain\n" + list.getString(R.string.number_of_hours) + ": 3\n"
                + list.getString(R.string.expected_number_of_hours) + ": 5"));
        assertEquals(ContextCompat.getColor(list, R.color.blue_light), row.getCardBackgroundColor().getDefaultColor());

        // The list is of the date picked: yesterday's has not this report.
        list.findViewById(R.id.editTextDate).performClick();
        // Calendar.add rolls the month and year, so on the 1st of a month this gives the last day
        // of the month before.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The date field opens a DatePickerDialog; its date is set directly and confirmed with
        // Screens.ok.
        DatePickerDialog picker = (DatePickerDialog) Screens.dialog(list);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        Screens.ok(list);
        Screens.served();
        assertFalse(Screens.texts(list).contains("Light Rain"));
    }

    /** The checks in order; the two rows of expected hours act as one choice; a place tapped on the map; colours. */
    @Test
    public void weatherFormChecksAndTypeColours() {
        WeatherListActivity list = list();
        WeatherActivity form = add(list);
        // The boxes and colours pair by index: box1 orange, box2 blue, box3 blue_light, box4 gray,
        // each the background of the selected strip.
        int[] boxes = {R.id.box1, R.id.box2, R.id.box3, R.id.box4};
        int[] colours = {R.color.orange, R.color.blue, R.color.blue_light, R.color.gray};
        for (int i = 0; i < 4; i++) {
            form.findViewById(boxes[i]).performClick();
            assertEquals(ContextCompat.getColor(form, colours[i]), ((ColorDrawable) form.findViewById(R.id.linearLayoutSelected).getBackground()).getColor());
            // Back from a chosen type returns to the button row instead of closing the form, hence
            // the check after the loop that the form is not finishing.
            form.onBackPressed();
            assertTrue(form.findViewById(R.id.linearLayoutButton).isShown());
        }
        assertFalse(form.isFinishing());
        form.findViewById(R.id.box2).performClick();
        // With Cloudy chosen, the hours so far are checked first, then the expected hours.
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.number_of_hours));
        form.findViewById(R.id.radioGroup1).findViewWithTag("6").performClick();
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.expected_number_of_hours));
        RadioGroup second = form.findViewById(R.id.radioGroup2), third = form.findViewById(R.id.radioGroup3);
        third.findViewWithTag("9").performClick();
        second.findViewWithTag("2").performClick();
        // Picking tag 2 in the second row clears the third row's 9, and -1 is RadioGroup's id for
        // nothing checked, so both rows hold one answer.
        assertEquals(-1, third.getCheckedRadioButtonId());
        assertTrue(((RadioButton) second.findViewWithTag("2")).isChecked());
        // Location is the last check, reached only once both hour choices are made.
        Screens.submit(form, R.id.buttonSubmit, Utility.check(form, R.string.location));

        // A tap at Indore's coordinates must set the same place name that the device location gave
        // in the first test.
        Screens.map(form.findViewById(R.id.mapView)).performMapClick(new LatLng(22.7196, 75.8577));
        assertTrue(Screens.texts(form).contains("Indore, Madhya Pradesh"));
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Weather report saved", Screens.saved(form));
        Screens.back(list);
        Screens.served();
        assertTrue(Screens.texts(list).contains("Cloudy\n" + list.getString(R.string.number_of_hours) + ": 6\n"
                + list.getString(R.string.expected_number_of_hours) + ": 2"));
        assertEquals(ContextCompat.getColor(list, R.color.blue), row(list, "Cloudy").getCardBackgroundColor().getDefaultColor());

        // Types are matched in any case; one the app doesn't know takes the app's own colour.
        assertEquals(ContextCompat.getColor(list, R.color.gray), new Weather("HEAVY RAIN", "1", "1", "").getColor(list));
        // Hail is no known type, so it gets the app's primary colour and the sunny image.
        assertEquals(ContextCompat.getColor(list, R.color.colorPrimary), new Weather("Hail", "1", "1", "").getColor(list));
        assertEquals(R.drawable.sunny_round, new Weather("Hail", "1", "1", "").getImage(list));
    }

    private static WeatherListActivity list() {
        // Tile 3 of the logged-in home screen leads to the report list, which is then waited on
        // until served.
        Screens.tile(Screens.login("SDERF", "9000000001", null), 3);
        WeatherListActivity list = Screens.next(WeatherListActivity.class);
        Screens.served();
        return list;
    }

    private static WeatherActivity add(WeatherListActivity list) {
        // The add button opens the form; Screens.next returns that screen.
        list.findViewById(R.id.buttonAdd).performClick();
        return Screens.next(WeatherActivity.class);
    }

    /** The list's card of the report of this type. */
    private static CardView row(WeatherListActivity list, String type) {
        // Only the rows currently laid out as children are scanned; if none matches, the error
        // lists every text on the screen.
        ListView listView = list.findViewById(R.id.listView);
        for (int i = 0; i < listView.getChildCount(); i++)
            if (Screens.text(listView.getChildAt(i), R.id.textViewType).equals(type))
                return listView.getChildAt(i).findViewById(R.id.cardView);
        throw new AssertionError("no " + type + " report in " + Screens.texts(list));
    }
}
