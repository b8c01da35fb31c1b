/*
 * Shows a terrain map for the district name passed in the "global_key" intent extra, with a
 * rainfall-station tile overlay and a legend image for the same layer. The map arrives through an
 * async callback, which stores it and calls zoom(); zoom() and the Reset button both need that
 * stored map and do nothing until it is set. zoom() clears the map, draws every polygon from the
 * bundled GeoJSON, centres on the matching district or on a fallback point, and adds the tile
 * overlay. The activity's resume, pause and destroy calls are forwarded to the MapView.
 */
package com.ixvivex.sderf.citizen;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;
import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.wms.TileProviderFactory;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;

public class RainfallStationActivity extends BaseActivity {
    /**
     * District name from the intent; zoom() matches it against each feature's NAME_2 property,
     * ignoring case and surrounding spaces.
     */
    private String district;
    /**
     * Stays null until the map callback runs, which is why zoom() checks it first.
     */
    private GoogleMap googleMap;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_citizen_rainfall_station);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.rainfall_station_mix);
        district = getIntent().getStringExtra("global_key");
        mapView = findViewById(R.id.mapView);
        mapView.setVisibility(View.VISIBLE);
        // The MapView is created and resumed straight away; the activity's lifecycle is forwarded
        // to it below.
        mapView.onCreate(savedInstance);
        mapView.onResume();
        // The callback stores the map and then calls zoom(), so the first drawing happens only
        // once the map is ready.
        mapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            zoom();
        });

        ImageView imageViewLegends = findViewById(R.id.imageViewLegends);
        // The legend uses the same layer name as the tile overlay in zoom(), so the image
        // describes the tiles that are drawn.
        Glide.with(this)
                .load(TileProviderFactory.getLegends("ews:vw_rainfall_module"))
                .fitCenter()
                .into(imageViewLegends);
        // Reset calls zoom() again, which parses the GeoJSON once more and draws the layer and the
        // tile overlay on a cleared map.
        findViewById(R.id.buttonReset).setOnClickListener(view -> zoom());
    }

    /**
     * Rebuilds the whole map view: it parses the GeoJSON, picks the district polygon, styles and
     * adds the layer, moves the camera and adds the rainfall tiles, in that order.
     */
    private void zoom() {
        if (googleMap == null)
            return;
        // Reset starts again from an empty map, so the outline and the overlay are not stacked.
        googleMap.clear();
        GeoJsonPolygon geoJsonPolygon = null;
        try {
            GeoJsonLayer layers = new GeoJsonLayer(googleMap, R.raw.madhya_pradesh, this);
            // Every feature is checked and a later match overwrites an earlier one, so the last
            // polygon with a matching name decides the camera position.
            for (GeoJsonFeature geoJsonFeature : layers.getFeatures()) {
                if (geoJsonFeature.getGeometry() != null && geoJsonFeature.getGeometry().getGeometryType().equalsIgnoreCase("polygon")) {
                    if (district.trim().equalsIgnoreCase(geoJsonFeature.getProperty("NAME_2").trim())) {
                        geoJsonPolygon = (GeoJsonPolygon) geoJsonFeature.getGeometry();
                    }
                }
            }
            // The default polygon style is set before addLayerToMap(), so the outline colours and
            // the 3 px stroke are in place when the features are drawn.
            GeoJsonPolygonStyle geoJsonPolygonStyle = layers.getDefaultPolygonStyle();
            geoJsonPolygonStyle.setFillColor(ContextCompat.getColor(this, R.color.st));
            geoJsonPolygonStyle.setStrokeColor(ContextCompat.getColor(this, R.color.blue));
            geoJsonPolygonStyle.setStrokeWidth(3);
            layers.addLayerToMap();
            if (geoJsonPolygon != null) {
                // Only the outer ring is used for the bounds; holes in the polygon do not affect
                // the centre.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : geoJsonPolygon.getOuterBoundaryCoordinates()) {
                    builder.include(latLng);
                }
                // The camera moves to the centre of the district's bounding box at zoom 9,
                // animated over 2000 ms.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), 9);
                googleMap.animateCamera(cameraUpdate, 2000, null);
            } else {
                // With no matching district, for example when the name is spelled differently, the
                // camera falls back to this fixed point at the wider zoom 6.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(23.970125, 78.4209968), 6);
                googleMap.animateCamera(cameraUpdate, 2000, null);
            }
            TileProvider tileProvider = TileProviderFactory.getTileProvider("ews:vw_rainfall_module", TileProviderFactory.getExtraRainFallStation());
            googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
        } catch (IOException ioException) {
            Log.e("IOException", ioException.getLocalizedMessage());
        } catch (JSONException jsonException) {
            Log.e("JSONException", jsonException.getLocalizedMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity's own onPause, and destroyed before
        // super.onDestroy() below.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
