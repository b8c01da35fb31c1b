package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.ixvivex.sderf.core.SpinnerActivity;
import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * J16 and J17: a staff user adds a blocked road between two places, sees it with its route in the list and clears
 * it; the road form's checks. The static helpers (tiles, pickers, the device's location and geocoder) also serve
 * the other tests of weather and dam screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoadBlockTest.Places.class)
public class RoadBlockTest {

    @Test
    public void addRoadSeeItsRouteAndClearIt() throws Exception {
        here(23.2599, 77.4126);
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        tile(dashboard, 6);
        RoadBlockListActivity list = Screens.next(RoadBlockListActivity.class);
        served();
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null)
            list.findViewById(R.id.buttonAdd).performClick();
        RoadBlockActivity form = Screens.next(RoadBlockActivity.class);
        // The fix from the device's location names the district, which is picked by itself.
        Screens.until(() -> Screens.texts(form).contains("Bhopal, Madhya Pradesh"));
        assertEquals("Bhopal", ((TextView) ((ViewGroup) form.findViewById(R.id.linearLayoutDistrict)).getChildAt(0)).getText());
        pick(form, form.findViewById(R.id.linearLayoutRoad), "State Highway");
        place(form, form.findViewById(R.id.editTextPlaceFrom), "Bhopal");
        place(form, form.findViewById(R.id.editTextPlaceTo), "Sehore");
        ((EditText) form.findViewById(R.id.editTextReason)).setText("Bridge washed away");
        route(form);
        form.findViewById(R.id.buttonSubmit).performClick();
        served();
        assertEquals("Blocked road saved", ok(form));
        assertTrue(form.isFinishing());

        back(list);
        served();
        View row = ((ListView) list.findViewById(R.id.listView)).getChildAt(0);
        assertTrue(Screens.texts(list).contains("State Highway\nBhopal, Madhya Pradesh, India\nSehore, Madhya Pradesh, India\nBhopal"));
        row.findViewById(R.id.textViewMap).performClick();
        GoogleMap map = map(dialog(list).findViewById(R.id.mapView));
        Screens.wait(100);
        // The route the directions service gave runs from the one place to the other.
        List<LatLng> route = field(field(((List<?>) field(map, "polylines")).get(0), "options"), "points");
        assertEquals(5, route.size());
        assertEquals(23.2599, route.get(0).latitude, 1e-5);
        assertEquals(77.08, route.get(4).longitude, 1e-5);
        assertEquals((23.2599 + 23.2) / 2, map.getCameraPosition().target.latitude, 1e-3);
        ok(list);

        row.findViewById(R.id.textViewClear).performClick();
        ok(list);
        served();
        assertEquals("Road cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(Screens.texts(list).contains("Sehore"));
    }

    /** From an incident's row: the road form's checks in order, a place the picker can't find, the incident's list. */
    @Test
    public void roadFormChecksFromAnIncident() throws Exception {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        tile(dashboard, 1);
        IncidentActivity incidents = Screens.next(IncidentActivity.class);
        served();
        ((ListView) incidents.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.buttonViewRoadBlock).performClick();
        RoadBlockListActivity list = Screens.next(RoadBlockListActivity.class);
        served();
        // Nothing is blocked for this incident yet, so the form opens by itself, for the incident.
        RoadBlockActivity form = Screens.next(RoadBlockActivity.class);
        assertTrue(form.findViewById(R.id.cardViewIncidentBox).isShown());
        View submit = form.findViewById(R.id.buttonSubmit);
        submit.performClick();
        assertEquals(Utility.select(form, R.string.district), toast());
        pick(form, form.findViewById(R.id.linearLayoutDistrict), "Sehore");
        submit.performClick();
        assertEquals(Utility.select(form, R.string.road), toast());
        pick(form, form.findViewById(R.id.linearLayoutRoad), "Village Road");
        submit.performClick();
        assertEquals(Utility.check(form, R.string.from), toast());
        EditText from = form.findViewById(R.id.editTextPlaceFrom);
        place(form, from, "Nowhere");
        assertEquals("No place found for \"Nowhere\"", toast());
        assertEquals("", from.getText().toString());
        place(form, from, "Sehore");
        submit.performClick();
        assertEquals(Utility.check(form, R.string.to), toast());
        place(form, form.findViewById(R.id.editTextPlaceTo), "Indore");
        submit.performClick();
        assertEquals(Utility.check(form, R.string.reason), toast());
        ((EditText) form.findViewById(R.id.editTextReason)).setText("Landslide");
        route(form);
        submit.performClick();
        served();
        assertEquals("Blocked road saved", ok(form));

        back(list);
        served();
        assertTrue(Screens.texts(list).contains("Village Road\nSehore, Madhya Pradesh, India\nIndore, Madhya Pradesh, India\nSehore"));
        ((ListView) list.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.textViewClear).performClick();
        ok(list);
        served();
        // A second empty list closes the screen.
        back(list);
        served();
        assertTrue(list.isFinishing());
    }

    /** Waits for the route between the two places to show on the form's map. */
    static void route(Activity form) throws Exception {
        List<?> lines = field(map(form.findViewById(R.id.mapView)), "polylines");
        Screens.until(() -> !lines.isEmpty());
    }

    /** The message shown last. */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user is back on this screen from the one on top of it. */
    static void back(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** The dialog this screen shows, the last one if more. */
    static Dialog dialog(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && context != activity) context = ((ContextWrapper) context).getBaseContext();
            if (dialogs.get(i).isShowing() && context == activity) return dialogs.get(i);
        }
        throw new AssertionError("no dialog on " + Screens.texts(activity));
    }

    /** Taps OK on the dialog this screen shows and returns its message. */
    static String ok(Activity activity) {
        Dialog dialog = dialog(activity);
        TextView message = dialog.findViewById(android.R.id.message);
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        Screens.wait(0);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until the server has answered the screen's calls (no "please wait" dialog shows). */
    static void served() {
        Screens.wait(50);
        Screens.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
    }

    /** Taps the dashboard tile with this id. */
    static void tile(DashboardActivity dashboard, int id) {
        GridView grid = dashboard.findViewById(R.id.gridView);
        DBMenuAdapter adapter = (DBMenuAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i).getId() == id) adapter.getView(i, null, grid).performClick();
    }

    /** Taps a picker field and, in the app's picker screen, the row with this text. */
    static void pick(Activity activity, View field, String row) {
        field.performClick();
        answer(activity, SpinnerActivity.class, picker -> {
            ((EditText) picker.findViewById(R.id.editTextSearch)).setText(row);
            Screens.wait(50);
            click(picker, row);
        });
    }

    /** Taps a place field and searches the place picker for this name. */
    static void place(Activity activity, View field, String name) {
        field.performClick();
        answer(activity, AutocompleteActivity.class, picker -> {
            ViewGroup content = picker.findViewById(android.R.id.content);
            ViewGroup box = (ViewGroup) content.getChildAt(0);
            ((EditText) box.getChildAt(0)).setText(name);
            box.getChildAt(1).performClick();
        });
    }

    /** Runs the screen the activity started for a result and hands its result back. */
    static <T extends Activity> void answer(Activity activity, Class<T> type, Consumer<T> use) {
        Screens.started(type);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Android hands the new screen a copy of the intent, as it goes through a parcel.
        Parcel parcel = Parcel.obtain();
        request.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T picker = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();
        use.accept(picker);
        Screens.until(picker::isFinishing);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.wait(100);
    }

    /** Clicks the shown view whose text is this. */
    static void click(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (view.isShown() && !(view instanceof EditText) && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        throw new AssertionError("no " + text + " on " + Screens.texts(activity));
    }

    /** The device is at this point: the location provider is on and has this fix. */
    static void here(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadow.simulateLocation(location);
    }

    /** The map a map view of this screen shows. */
    static GoogleMap map(MapView view) {
        GoogleMap[] map = {null};
        view.getMapAsync(m -> map[0] = m);
        Screens.until(() -> map[0] != null);
        return map[0];
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    /** Android's geocoder on this device: it knows a few places by name and gives the nearest for a point. */
    @Implements(Geocoder.class)
    public static class Places {
        private static final Object[][] KNOWN = {{"Bhopal", 23.2599, 77.4126}, {"Sehore", 23.2, 77.08}, {"Indore", 22.7196, 75.8577}};

        private static Address address(Object[] known) {
            Address address = new Address(Locale.getDefault());
            address.setLocality((String) known[0]);
            address.setAddressLine(0, known[0] + ", Madhya Pradesh, India");
            address.setLatitude((Double) known[1]);
            address.setLongitude((Double) known[2]);
            return address;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            for (Object[] known : KNOWN)
                if (((String) known[0]).equalsIgnoreCase(name)) {
                    listener.onGeocode(Collections.singletonList(address(known)));
                    return;
                }
            listener.onGeocode(Collections.emptyList());
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Object[] best = KNOWN[0];
            for (Object[] known : KNOWN)
                if (Math.hypot((Double) known[1] - lat, (Double) known[2] - lng) < Math.hypot((Double) best[1] - lat, (Double) best[2] - lng))
                    best = known;
            return Collections.singletonList(address(best));
        }
    }
}
