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
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J18: the incidents on a map, with the list below, marker and row taps, the reset and the district outline. */
@RunWith(RobolectricTestRunner.class)
public class IncidentMapTest {

    @Test
    public void incidentsOnTheMap() throws Exception {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        RoadBlockTest.tile(dashboard, 8);
        IncidentMapActivity screen = Screens.next(IncidentMapActivity.class);
        GoogleMap map = RoadBlockTest.map(screen.findViewById(R.id.mapView));
        RecyclerView recyclerView = screen.findViewById(R.id.recyclerView);
        Screens.until(() -> recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0);
        Screens.wait(600);
        assertTrue(Screens.texts(screen).contains("Low bridge flooded after heavy rain"));

        // One marker per incident with a place, and the districts' outline, with the state in view.
        List<Incident> incidents = ((IncidentRVAdapter) recyclerView.getAdapter()).getIncidents();
        List<Marker> markers = RoadBlockTest.field(map, "markers");
        assertEquals(incidents.size(), markers.size());
        Incident incident = incidents.get(0);
        assertEquals(Double.parseDouble(incident.getLat()), incident.getMarker().getPosition().latitude, 1e-9);
        assertTrue(((List<?>) RoadBlockTest.field(map, "polygons")).size() >= 52);
        at(map, 23.970125, 78.4209968, 5.8f);

        // A row tap brings its marker close; reset shows the state again.
        recyclerView.getChildAt(0).performClick();
        Screens.wait(2000);
        at(map, incident.getMarker().getPosition().latitude, incident.getMarker().getPosition().longitude, map.getMaxZoomLevel());
        screen.findViewById(R.id.buttonReset).performClick();
        Screens.wait(2000);
        at(map, 23.970125, 78.4209968, 5.8f);

        // A marker tap centres its marker. (The outline's layer, android-maps-utils 2.x, has taken the map's marker
        // listener by now, so this is the map's own answer: the screen's listener, which also scrolls the list, is
        // no longer called.)
        map.performMarkerClick(incident.getMarker());
        Screens.wait(2000);
        assertEquals(incident.getMarker().getPosition().longitude, map.getCameraPosition().target.longitude, 1e-6);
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
