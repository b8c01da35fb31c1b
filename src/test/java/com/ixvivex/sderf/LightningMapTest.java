package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LightningMapTest {

    /** J22: strikes given to the stub are drawn when inside the state, and the nearest one sets the alert. */
    @Test
    public void showsStrikesInsideTheStateAndTheAlert() {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        StubServer.addStrike(23.30, 77.50);        // about 10 km from the user, inside Bhopal
        StubServer.addStrike(23.22, 77.35, 7);     // older, inside Bhopal
        StubServer.addStrike(26.91, 75.79);        // outside the state
        LightningActivity screen = open(dashboard, 23.2663, 77.4143);
        TextView alert = screen.findViewById(R.id.textViewAlert);
        assertEquals("Lightning within 20 km\nTake shelter now, keep away from trees and water", alert.getText().toString());
        assertEquals(ContextCompat.getColor(screen, R.color.color_red), ((ColorDrawable) alert.getBackground()).getColor());
        List<String> drawn = new ArrayList<>();
        GoogleMap map = Screens.map(screen.findViewById(R.id.mapView));
        for (Marker marker : Screens.<List<Marker>>field(map, "markers"))
            drawn.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        assertTrue(drawn.toString(), drawn.contains("23.3,77.5") && drawn.contains("23.22,77.35"));
        assertFalse(drawn.contains("26.91,75.79"));
        assertEquals(9, map.getCameraPosition().zoom, 0);
    }

    /** Under 20 km red, under 40 km yellow, else green; the nearest strike of any age decides. */
    @Test
    public void alertFollowsTheNearestStrike() {
        DashboardActivity dashboard = Screens.login("SDERF", "9000000001", null);
        StubServer.addStrike(23.17, 80.94);        // newest, far from every user below
        StubServer.addStrike(23.17, 80.00, 12);    // oldest, the nearest one
        double kmPerDegree = 111.32 * Math.cos(Math.toRadians(23.17));
        int[] colours = {R.color.color_red, R.color.color_yellow, R.color.color_green};
        int[] km = {19, 39, 41};
        for (int i = 0; i < km.length; i++) {
            LightningActivity screen = open(dashboard, 23.17, 80.00 - km[i] / kmPerDegree);
            TextView alert = screen.findViewById(R.id.textViewAlert);
            assertEquals(km[i] + " km", ContextCompat.getColor(screen, colours[i]), ((ColorDrawable) alert.getBackground()).getColor());
        }
    }

    /** Opens the lightning tile with the device at the given place and waits for the alert. */
    private static LightningActivity open(DashboardActivity dashboard, double lat, double lng) {
        Screens.grant();
        Screens.locate(lat, lng);
        Screens.tile(dashboard, 11);
        LightningActivity screen = Screens.next(LightningActivity.class);
        TextView alert = screen.findViewById(R.id.textViewAlert);
        Screens.until(() -> alert.getVisibility() == View.VISIBLE && alert.getText().toString().contains("\n"));
        return screen;
    }
}
