package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J18: the incidents on a map, with the list below, marker and row taps, the reset and the district outline. */
@RunWith(RobolectricTestRunner.class)
public class IncidentMapTest {

    @Test
    public void incidentsOnTheMap() {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        // A reset before the map is ready does nothing; that screen also fills the incident cache.
        Robolectric.buildActivity(IncidentMapActivity.class).create().get().findViewById(R.id.buttonReset).performClick();
        Screens.tile(dashboard, 8);
        IncidentMapActivity screen = Screens.next(IncidentMapActivity.class);
        GoogleMap map = Screens.map(screen.findViewById(R.id.mapView));
        RecyclerView recyclerView = screen.findViewById(R.id.recyclerView);
        Screens.until(() -> recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0);
        Screens.settle();
        Screens.wait(600);
        List<Incident> incidents = ((IncidentRVAdapter) recyclerView.getAdapter()).getIncidents();
        assertTrue(Screens.texts(screen).contains(incidents.get(0).getDescription()));

        // One marker per incident with a place, and the districts' outline, with the state in view.
        List<Marker> markers = Screens.field(map, "markers");
        assertEquals(incidents.size(), markers.size());
        Incident incident = incidents.get(0);
        assertEquals(Double.parseDouble(incident.getLat()), incident.getMarker().getPosition().latitude, 1e-9);
        assertTrue(((List<?>) Screens.field(map, "polygons")).size() >= 52);
        at(map, 23.970125, 78.4209968, 5.8f);

        // A row tap brings its marker close; reset shows the state again.
        recyclerView.getChildAt(0).performClick();
        Screens.wait(2000);
        at(map, incident.getMarker().getPosition().latitude, incident.getMarker().getPosition().longitude, map.getMaxZoomLevel());
        screen.findViewById(R.id.buttonReset).performClick();
        Screens.wait(2000);
        at(map, 23.970125, 78.4209968, 5.8f);

        // A marker tap brings its incident close, as a row tap does.
        Marker last = incidents.get(incidents.size() - 1).getMarker();
        map.performMarkerClick(last);
        Screens.wait(2000);
        at(map, last.getPosition().latitude, last.getPosition().longitude, map.getMaxZoomLevel());
    }

    private static void at(GoogleMap map, double lat, double lng, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        assertNotNull(camera);
        LatLng target = camera.target;
        assertEquals(lat, target.latitude, 1e-6);
        assertEquals(lng, target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 1e-3);
    }
}
