package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * J16 and J17: a staff user adds a blocked road between two places, sees it with its route in the list and clears
 * it; the road form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadBlockTest {

    @Test
    public void addRoadSeeItsRouteAndClearIt() {
        Screens.locate(23.2599, 77.4126);
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        Screens.tile(dashboard, 6);
        RoadBlockListActivity list = Screens.next(RoadBlockListActivity.class);
        Screens.served();
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null)
            list.findViewById(R.id.buttonAdd).performClick();
        RoadBlockActivity form = Screens.next(RoadBlockActivity.class);
        // The fix from the device's location names the district, which is picked by itself.
        Screens.until(() -> Screens.texts(form).contains("Bhopal, Madhya Pradesh"));
        assertEquals("Bhopal", Screens.text(form, R.id.linearLayoutDistrict));
        Screens.pick(form, R.id.linearLayoutRoad, "State Highway");
        place(form, R.id.editTextPlaceFrom, "Bhopal");
        place(form, R.id.editTextPlaceTo, "Sehore");
        Screens.type(form, R.id.editTextReason, "Bridge washed away");
        route(form);
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Blocked road saved", Screens.saved(form));
        assertTrue(form.isFinishing());

        Screens.back(list);
        Screens.served();
        View row = ((ListView) list.findViewById(R.id.listView)).getChildAt(0);
        assertTrue(Screens.texts(list).contains("State Highway\nBhopal, Madhya Pradesh, India\nSehore, Madhya Pradesh, India\nBhopal"));
        row.findViewById(R.id.textViewMap).performClick();
        GoogleMap map = Screens.map(Screens.dialog(list).findViewById(R.id.mapView));
        Screens.wait(100);
        // The route the directions service gave runs from the one place to the other.
        List<LatLng> route = Screens.field(Screens.field(((List<?>) Screens.field(map, "polylines")).get(0), "options"), "points");
        assertEquals(5, route.size());
        assertEquals(23.2599, route.get(0).latitude, 1e-5);
        assertEquals(77.08, route.get(4).longitude, 1e-5);
        assertEquals((23.2599 + 23.2) / 2, map.getCameraPosition().target.latitude, 1e-3);
        Screens.ok(list);

        row.findViewById(R.id.textViewClear).performClick();
        Screens.ok(list);
        Screens.served();
        assertEquals("Road cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(Screens.texts(list).contains("Sehore"));
    }

    /** From an incident's row: the road form's checks in order, a place the picker can't find, the incident's list. */
    @Test
    public void roadFormChecksFromAnIncident() {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        Screens.tile(dashboard, 1);
        IncidentActivity incidents = Screens.next(IncidentActivity.class);
        Screens.served();
        ((ListView) incidents.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.buttonViewRoadBlock).performClick();
        RoadBlockListActivity list = Screens.next(RoadBlockListActivity.class);
        Screens.served();
        // Nothing is blocked for this incident yet, so the form opens by itself, for the incident.
        RoadBlockActivity form = Screens.next(RoadBlockActivity.class);
        assertTrue(form.findViewById(R.id.cardViewIncidentBox).isShown());
        // Coming back to the form leaves its earlier location client disconnected.
        Object client = Screens.field(form, "mGoogleApiClient");
        Screens.back(form);
        assertFalse(Screens.field(client, "connected"));
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.district));
        Screens.pick(form, R.id.linearLayoutDistrict, "Sehore");
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.road));
        Screens.pick(form, R.id.linearLayoutRoad, "Village Road");
        Screens.submit(form, R.id.buttonSubmit, Utility.check(form, R.string.from));
        place(form, R.id.editTextPlaceFrom, "Atlantis");
        assertEquals("No place found for \"Atlantis\"", ShadowToast.getTextOfLatestToast());
        assertEquals("", Screens.text(form, R.id.editTextPlaceFrom));
        place(form, R.id.editTextPlaceFrom, "Sehore");
        Screens.submit(form, R.id.buttonSubmit, Utility.check(form, R.string.to));
        place(form, R.id.editTextPlaceTo, "Indore");
        Screens.submit(form, R.id.buttonSubmit, Utility.check(form, R.string.reason));
        Screens.type(form, R.id.editTextReason, "Landslide");
        route(form);
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Blocked road saved", Screens.saved(form));

        Screens.back(list);
        Screens.served();
        assertTrue(Screens.texts(list).contains("Village Road\nSehore, Madhya Pradesh, India\nIndore, Madhya Pradesh, India\nSehore"));
        ((ListView) list.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.textViewClear).performClick();
        Screens.ok(list);
        Screens.served();
        // A second empty list closes the screen.
        Screens.back(list);
        Screens.served();
        assertTrue(list.isFinishing());
    }

    /** Waits for the route between the two places to show on the form's map. */
    private static void route(Activity form) {
        List<?> lines = Screens.field(Screens.map(form.findViewById(R.id.mapView)), "polylines");
        Screens.until(() -> !lines.isEmpty());
    }

    /** Taps a place field and searches the place picker for this name. */
    private static void place(Activity activity, int field, String name) {
        AutocompleteActivity picker = Screens.request(activity, field);
        ViewGroup box = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText(name);
        box.getChildAt(1).performClick();
        Screens.answer(activity, picker);
    }
}
