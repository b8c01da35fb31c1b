package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.ixvivex.sderf.citizen.CumulativeRainfallActivity;
import com.ixvivex.sderf.citizen.CurrentRainfallActivity;
import com.ixvivex.sderf.citizen.CurrentRainfallAlertActivity;
import com.ixvivex.sderf.citizen.MajorDamActivity;
import com.ixvivex.sderf.citizen.RainfallStationActivity;
import com.ixvivex.sderf.wms.TileProviderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CitizenMapsTest {

    /** J23-J27: each map opens on the district the dashboard found, with its WMS overlay and its legend. */
    @Test
    public void opensEachMapForThePlaceFound() {
        Screens.grant();
        Screens.locate(23.25, 77.40);
        DashboardActivity dashboard = Screens.login("CITIZEN", "9000000003", null);
        Screens.until(() -> Screens.texts(dashboard).contains("Bhopal"));
        Object[][] maps = {{24, MajorDamActivity.class, "ews%3Avw_dam_waterlevel&bbox"},
                {25, CurrentRainfallActivity.class, "ews%3Avw_rainfall_module_district_wise_avg&bbox"},
                {26, RainfallStationActivity.class, "ews%3Avw_rainfall_module&viewparams=userdate:20"},
                {27, CurrentRainfallAlertActivity.class, "ews%3Avw_district_api_nowcast_theme&cql_filter=date='20"},
                {28, CumulativeRainfallActivity.class, "ews%3Avw_district_api_rainfall_theme&cql_filter=date='20"}};
        for (Object[] m : maps) {
            Screens.tile(dashboard, (Integer) m[0]);
            Activity screen = Screens.next(((Class<?>) m[1]).asSubclass(Activity.class));
            GoogleMap map = waitForMap(screen);
            assertCamera(map, 23.26635, 77.4143, 9);
            TileProvider tiles = Screens.field(Screens.field(Screens.<List<?>>field(map, "tileOverlays").get(0), "options"), "tileProvider");
            String url = ((UrlTileProvider) tiles).getTileUrl(45, 27, 6).toString();
            assertTrue(url, url.contains("request=GetMap&layers=" + m[2]));
            Tile tile = tiles.getTile(45, 27, 6);
            // The stub's PNG of the asked size: width and height stand in its header.
            assertEquals(350, ByteBuffer.wrap(tile.data, 16, 8).getInt());
            assertEquals(350, ByteBuffer.wrap(tile.data, 20, 4).getInt());
            // Reset draws the outline and the overlay again in place of the old ones.
            int polygons = Screens.<List<?>>field(map, "polygons").size();
            screen.findViewById(R.id.buttonReset).performClick();
            assertEquals(1, Screens.<List<?>>field(map, "tileOverlays").size());
            assertEquals(polygons, Screens.<List<?>>field(map, "polygons").size());
        }
    }

    /** A name that is no district's, or a district's in other case and spacing: the state view, or that district. */
    @Test
    public void zoomsToTheNamedDistrictElseTheState() {
        Screens.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MajorDamActivity.class);
        assertCamera(waitForMap(Screens.open(MajorDamActivity.class, intent.putExtra("global_key", "Bairagarh"))),
                23.970125, 78.4209968, 6);
        assertCamera(waitForMap(Screens.open(MajorDamActivity.class, intent.putExtra("global_key", " JABALPUR "))),
                23.17225, 79.9376, 9);
    }

    /** Tile boxes in EPSG:900913 metres, as minx,miny,maxx,maxy: the world, the north-east quarter, the tile over Bhopal. */
    @Test
    public void tileBoundingBoxes() {
        UrlTileProvider tiles = (UrlTileProvider) TileProviderFactory.getTileProvider(TileProviderFactory.LAYER_DAM);
        assertTrue(tiles.getTileUrl(0, 0, 0).toString().contains(
                "&bbox=-20037508.340000,-20037508.340000,20037508.340000,20037508.340000&"));
        assertTrue(tiles.getTileUrl(1, 0, 1).toString().contains("&bbox=0.000000,0.000000,20037508.340000,20037508.340000&"));
        assertTrue(tiles.getTileUrl(45, 27, 6).toString().contains(
                "&bbox=8140237.763125,2504688.542500,8766409.898750,3130860.678125&"));
    }

    /** The map once the screen has drawn its overlay and Glide has put the stub's legend image in place. */
    private static GoogleMap waitForMap(Activity screen) {
        ImageView legend = screen.findViewById(R.id.imageViewLegends);
        GoogleMap map = Screens.map(screen.findViewById(R.id.mapView));
        Screens.until(() -> legend.getDrawable() instanceof BitmapDrawable && !Screens.field(map, "tileOverlays").toString().equals("[]"));
        // The legend keeps to a corner and leaves the map visible.
        View mapView = screen.findViewById(R.id.mapView);
        assertTrue(legend.getWidth() + " x " + legend.getHeight(), legend.getWidth() > 0 && legend.getWidth() < mapView.getWidth() / 2
                && legend.getHeight() < mapView.getHeight() / 2);
        return map;
    }

    private static void assertCamera(GoogleMap map, double lat, double lng, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-6);
        assertEquals(lng, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 0);
    }
}
