/*
 * Tests the incident list and the incident report form, using fixed incidents found by their
 * descriptions. The list tests check the text of each row, the status change for staff who may
 * change it, and the screens the row buttons open. They also check that the new status is kept by
 * the server. The form tests report a rural incident with a camera photo, and an urban one placed
 * by a map tap after checking each missing-field message. Both then find the new incident in the
 * list. The static helpers list, incident and row poll until the list holds the wanted
 * description, so every lookup waits for the server's list.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.gms.maps.model.LatLng;
import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J11 incident list and status, J12 reporting an incident, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class IncidentTest {
    /**
     * These descriptions identify incidents in the server's list: FLOOD is open and rural, HOSTEL
     * is completed and urban.
     */
    static final String FLOOD = "Low bridge flooded after heavy rain", HOSTEL = "Kitchen fire at a hostel put out";

    @Test
    public void staffListsIncidentsChangesStatusAndOpensRowScreens() {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        IncidentActivity list = list(dashboard);
        Incident flood = incident(list, FLOOD);
        View row = row(list, FLOOD);
        // The flood incident happened yesterday at 6:30 PM, so the expected text is built from
        // today's date minus one day in US format, such as "04 Mar, 2024 6:30 PM".
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(list.getString(R.string.incident_time) + "\n"
                        + new SimpleDateFormat("dd MMM, yyyy", Locale.US).format(yesterday.getTime()) + " 6:30 PM",
                Screens.text(row, R.id.textViewIncidentTime));
        // The reported time is only checked for its shape, because it depends on when the incident
        // was stored.
        assertTrue(Screens.text(row, R.id.textViewReportedTime).matches(
                list.getString(R.string.reported_time) + "\n\\d\\d [A-Z][a-z]{2}, \\d{4} \\d{1,2}:\\d\\d [AP]M"));
        assertEquals(list.getString(R.string.rural), Screens.text(row, R.id.textViewType));
        assertEquals(String.format("%s Ratibad, %s Huzur, %s Bhopal", list.getString(R.string.village),
                list.getString(R.string.tehsil), list.getString(R.string.district)), Screens.text(row, R.id.textViewAllDetail));

        row.findViewById(R.id.buttonChangeStatus).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Incident Reported", ((TextView) dialog.findViewById(R.id.textViewCurrentStatus)).getText().toString());
        ((AppCompatSpinner) dialog.findViewById(R.id.appCompatSpinner)).setSelection(3);
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        Screens.until(() -> "Status updated".equals(ShadowToast.getTextOfLatestToast()));
        // row() builds a fresh view from the adapter, so it shows the updated flag, unlike the row
        // view taken before the change.
        assertEquals(R.drawable.flag2, flag(row(list, FLOOD)));
        assertEquals(View.VISIBLE, row(list, FLOOD).findViewById(R.id.buttonChangeStatus).getVisibility());

        opens(list, R.id.buttonViewReport, ReportActivity.class, flood);
        opens(list, R.id.buttonViewWeather, WeatherListActivity.class, flood);
        opens(list, R.id.buttonViewRoadBlock, RoadBlockListActivity.class, flood);
        // The server keeps the new status: a new list has it once the fresh list replaces the cached one.
        list.finish();
        IncidentActivity again = list(dashboard);
        Screens.until(() -> incident(again, FLOOD).getStatus().equals("3"));
    }

    @Test
    public void statusButtonOnlyForDesignations32To39OnOpenIncidents() {
        IncidentActivity platoon = list("9000000001");
        // Open incidents give this login a status button, while the completed one has none and
        // shows flag1.
        assertEquals(View.VISIBLE, row(platoon, FLOOD).findViewById(R.id.buttonChangeStatus).getVisibility());
        View completed = row(platoon, HOSTEL);
        assertEquals(View.GONE, completed.findViewById(R.id.buttonChangeStatus).getVisibility());
        assertEquals(R.drawable.flag1, flag(completed));
        assertEquals(platoon.getString(R.string.urban), Screens.text(completed, R.id.textViewType));
        assertEquals(String.format("%s Indore, %s Indore", platoon.getString(R.string.town),
                platoon.getString(R.string.district)), Screens.text(completed, R.id.textViewAllDetail));

        // Logging out first makes list() log in as the second mobile rather than reuse the first
        // session.
        Screens.database().logout();
        IncidentActivity rescuer = list("9000000002");
        // The second login cannot change status but still sees the row's other buttons.
        assertEquals(View.GONE, row(rescuer, FLOOD).findViewById(R.id.buttonChangeStatus).getVisibility());
        assertEquals(View.VISIBLE, row(rescuer, FLOOD).findViewById(R.id.buttonViewReport).getVisibility());
    }

    @Test
    public void staffReportsRuralIncidentWithCameraPhotoAndSeesItInTheList() throws IOException {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        Screens.locate(23.2599, 77.4126);
        Screens.tile(dashboard, 2);
        IncidentActivity form = Screens.next(IncidentActivity.class);
        TextView location = form.findViewById(R.id.textViewLocation);
        Screens.until(() -> location.getText().toString().equals("Bhopal  Bhopal, Madhya Pradesh, India"));
        Screens.pick(form, R.id.linearLayoutDistrict, "Bhopal");
        Screens.pick(form, R.id.linearLayoutTehsil, "Huzur");
        Screens.pick(form, R.id.linearLayoutVillage, "Phanda");
        Screens.pick(form, R.id.linearLayoutIncidentType, "Fire");
        EditText people = form.findViewById(R.id.editTextNOAP);
        Screens.until(() -> {
            people.setText("60");
            return form.findViewById(R.id.linearLayoutLevel).getTag() != null;
        });
        Screens.type(form, R.id.editTextIncident, "Godown on fire near the market");
        form.findViewById(R.id.textViewImage).performClick();
        // The positive choice of the image dialog opens the camera with a file-provider Uri as its
        // output.
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        Intent camera = Screens.implicit();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixvivex.sderf.fileprovider", output.getAuthority());
        // The camera is not run, so a 40x30 JPEG is written into the file named by the Uri's last
        // path segment under the app's pictures folder before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        form.findViewById(R.id.cardViewButton).performClick();
        Screens.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Incident reported"));

        Incident incident = incident(form, "Godown on fire near the market");
        View row = row(form, "Godown on fire near the market");
        assertEquals(String.format("%s Phanda, %s Huzur, %s Bhopal", form.getString(R.string.village),
                form.getString(R.string.tehsil), form.getString(R.string.district)), Screens.text(row, R.id.textViewAllDetail));
        assertEquals("High", Screens.text(row, R.id.textViewLevel));
        assertEquals("23.2599", incident.getLat());
        // The uploaded photo must be reachable by the URL Utility.photoURL builds, and its content
        // type is compared.
        assertEquals("image/png", photo(incident.getPhoto()));
    }

    @Test
    public void formChecksEachFieldThenSendsUrbanIncidentFromMapTap() {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        Screens.tile(dashboard, 2);
        IncidentActivity rural = Screens.next(IncidentActivity.class);
        ((RadioGroup) rural.findViewById(R.id.radioGroupType)).getChildAt(1).performClick();
        IncidentActivity form = Screens.next(IncidentActivity.class);
        assertTrue(rural.isFinishing());
        assertEquals(form.getString(R.string.town), Screens.text(form, R.id.textViewTehsilHead));
        assertEquals(View.GONE, form.findViewById(R.id.linearLayoutVillage).getVisibility());

        // Each submit with a field missing must show that field's message, in this order:
        // district, incident type, level, affected people, detail, location.
        Screens.submit(form, R.id.cardViewButton, Utility.select(form, R.string.district));
        Screens.pick(form, R.id.linearLayoutDistrict, "Bhopal");
        Screens.submit(form, R.id.cardViewButton, Utility.select(form, R.string.incident_type));
        Screens.pick(form, R.id.linearLayoutTehsil, "Bairagarh");
        Screens.pick(form, R.id.linearLayoutIncidentType, "Flood");
        Screens.submit(form, R.id.cardViewButton, Utility.select(form, R.string.level));
        Screens.pick(form, R.id.linearLayoutLevel, "Low");
        Screens.submit(form, R.id.cardViewButton, Utility.check(form, R.string.number_of_affected_person));
        Screens.type(form, R.id.editTextNOAP, "4");
        Screens.submit(form, R.id.cardViewButton, Utility.check(form, R.string.incident_detail));
        Screens.type(form, R.id.editTextIncident, "Colony lanes under knee deep water");
        Screens.submit(form, R.id.cardViewButton, Utility.check(form, R.string.location));

        // With checkActivities(true), an intent that no activity handles fails to start, so the
        // speech button reports the device as not supported.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        form.findViewById(R.id.cardViewSpeak).performClick();
        assertEquals(form.getString(R.string.sorry_your_device_not_supported), ShadowToast.getTextOfLatestToast());

        // A map tap sets the location from that point's address instead of the device position.
        Screens.map(form.findViewById(R.id.mapView)).performMapClick(new LatLng(23.273, 77.332));
        assertEquals("Bairagarh  Bairagarh, Bhopal, Madhya Pradesh, India", Screens.text(form, R.id.textViewLocation));
        // The district found in the address is the one picked, so the town stays.
        assertEquals("Bairagarh", Screens.text(form, R.id.linearLayoutTehsil));
        form.findViewById(R.id.cardViewButton).performClick();
        Screens.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Incident reported"));
        View row = row(form, "Colony lanes under knee deep water");
        assertEquals(form.getString(R.string.urban), Screens.text(row, R.id.textViewType));
        assertEquals(String.format("%s Bairagarh, %s Bhopal", form.getString(R.string.town), form.getString(R.string.district)),
                Screens.text(row, R.id.textViewAllDetail));
        assertEquals("Low", Screens.text(row, R.id.textViewLevel));
    }

    /** Taps a row button and checks the screen it starts gets the row's incident. */
    private static void opens(IncidentActivity list, int button, Class<? extends Activity> screen, Incident incident) {
        // Compares ids, because the incident passed as a serializable extra is a different object
        // from the listed one.
        row(list, incident.getDescription()).findViewById(button).performClick();
        assertEquals(incident.getId(), ((Incident) Screens.started(screen).getSerializableExtra("global_key")).getId());
    }

    /** The incident list (tile 1) of a staff login, once the server's list has come. */
    static IncidentActivity list(String mobile) {
        // Logs in as staff with this mobile and opens the list.
        return list(Screens.login("SDERF", mobile, null));
    }

    static IncidentActivity list(DashboardActivity dashboard) {
        Screens.tile(dashboard, 1);
        IncidentActivity list = Screens.next(IncidentActivity.class);
        // The flood incident is waited for, so the list returned is already filled from the
        // server.
        incident(list, FLOOD);
        return list;
    }

    /** The listed incident with this description, waiting for it to be listed. */
    static Incident incident(Activity screen, String description) {
        ListView list = screen.findViewById(R.id.listView);
        // A one-element array holds the match, because the lambda can only capture locals that are
        // effectively final. The adapter is scanned again on each poll, and a later duplicate
        // description replaces an earlier one.
        Incident[] found = new Incident[1];
        Screens.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((Incident) list.getAdapter().getItem(i)).getDescription().equals(description))
                    found[0] = (Incident) list.getAdapter().getItem(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** The row the list shows for the incident with this description. */
    static View row(Activity screen, String description) {
        ListView list = screen.findViewById(R.id.listView);
        Incident incident = incident(screen, description);
        // The loop has no bound because incident() has already found the item. Matching is by
        // identity, and getView(i, null, list) builds a new row from the current data.
        for (int i = 0; ; i++)
            if (list.getAdapter().getItem(i) == incident)
                return list.getAdapter().getView(i, null, list);
    }

    static int flag(View row) {
        // Returns the drawable resource the flag image was created from, such as R.drawable.flag1
        // or flag2.
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewFlag)).getDrawable()).getCreatedFromResId();
    }

    /** Fetches a photo where Utility.photoURL says it is, and returns its content type. */
    static String photo(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Utility.photoURL(path)).openConnection();
        // The photo must have a non-empty body as well as a content type.
        try (InputStream in = connection.getInputStream()) {
            assertTrue(in.readAllBytes().length > 0);
            return connection.getContentType();
        }
    }
}
