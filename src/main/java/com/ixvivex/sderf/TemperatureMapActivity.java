/*
 * Shows a map of districts with temperature markers beside a scrollable district list, and keeps
 * the two in step. Tapping a marker scrolls the list to it, and tapping a list entry flies the
 * camera to its marker. All map-dependent setup, including the list adapter, runs in the map-ready
 * callback. After that, zoom frames every marker and draws a region outline from a bundled GeoJSON
 * file. Picking a place in the autocomplete box adds it to the top of the list with its own
 * marker, and the MapView gets its lifecycle calls forwarded from this activity.
 */
package com.ixvivex.sderf;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.collections.GroundOverlayManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.Utility;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class TemperatureMapActivity extends BaseActivity {

    /**
     * Null until the map-ready callback runs; showLatLng and zoom check it before use.
     */
    private GoogleMap googleMap;
    private MarkerManager markerManager;
    /**
     * Holds every district marker. Markers are added only through showLatLng, which tags each with
     * its District.
     */
    private MarkerManager.Collection markers;
    private RecyclerView recyclerView;
    private DistrictRVAdapter districtRVAdapter;
    private MapView mapView;
    /**
     * The outline currently on the map, kept so zoom can remove it before drawing a new one.
     */
    private GeoJsonLayer layer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_map);

        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.temperature_mix);

        mapView = findViewById(R.id.mapView);
        mapView.setVisibility(View.VISIBLE);
        mapView.onCreate(savedInstanceState);
        // onResume is called here and again by the activity's own onResume, so the map resumes
        // right after creation.
        mapView.onResume();
        mapView.getMapAsync(gMap -> {
            googleMap = gMap;
            // The GeoJSON layers take the map's marker taps for their MarkerManager, so the
            // district markers are a collection of that manager with their own listener.
            markerManager = new MarkerManager(googleMap);
            markers = markerManager.newCollection();

            // Returning true marks the tap as handled, so the map's default camera move is
            // suppressed and onAnimate moves the camera instead.
            markers.setOnMarkerClickListener(marker -> {
                marker.showInfoWindow();

                // The tag is always a District set in showLatLng. requireNonNull throws if a
                // marker without one is ever tapped.
                scrollTo((District) Objects.requireNonNull(marker.getTag()));
                return true;
            });

            recyclerView = findViewById(R.id.recyclerView);

            // List taps go through onAnimate, the same camera move that a marker tap ends in.
            districtRVAdapter = new DistrictRVAdapter(this) {
                @Override
                protected void onClick(District district) {
                    onAnimate(district);
                }
            };

            // Markers are placed before the adapter is attached, so each district has a marker by
            // the time zoom reads them.
            for (District district : districtRVAdapter.getDistricts())
                showLatLng(district);

            recyclerView.setAdapter(districtRVAdapter);

            districtRVAdapter.searchAll();

            // zoom runs half a second later on this thread's looper, after the setup above.
            new Handler().postDelayed(this::zoom, 500);

        });
        // The reset button re-runs zoom, which does nothing before the map is ready.
        findViewById(R.id.buttonReset).setOnClickListener(v -> zoom());

        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this);
        AppCompatAutoCompleteTextView appCompatAutoCompleteTextView = findViewById(R.id.appCompatAutoCompleteTextView);
        appCompatAutoCompleteTextView.setAdapter(autoCompleteAdapter);

        appCompatAutoCompleteTextView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The list is made once the map is ready; a pick before that is dropped.
            if (districtRVAdapter == null)
                return;
            SpinnerItem spinnerItem = autoCompleteAdapter.getSpinnerItem(position);
            // The item's extra must be a LatLng; any other type throws a ClassCastException here.
            LatLng latLng = (LatLng) spinnerItem.getExtra();
            District district = new District(spinnerItem.getValue(), latLng.latitude, latLng.longitude, false);

            // The picked place goes to the top of the list and then gets a marker. scrollTo then
            // finds it by name and flies to it.
            districtRVAdapter.insertStart(district);

            showLatLng(district);
            scrollTo(district);
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before super.onPause and destroyed before super.onDestroy, the reverse
        // of the resume order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void scrollTo(District district) {
        // Matches by name, so the first entry with that name wins. With no match the first entry
        // is shown instead, and an empty list does nothing.
        List<District> districts = districtRVAdapter.getDistricts();
        for (int i = 0; i < districts.size(); i++) {
            if (districts.get(i).getName().equals(district.getName())) {
                recyclerView.scrollToPosition(i);
                onAnimate(district);
                return;
            }
        }

        if (districts.size() > 0) {
            recyclerView.scrollToPosition(0);
            onAnimate(districts.get(0));
        }
    }

    private void showLatLng(District district) {
        try {
            if (googleMap != null) {

                // Removing the old marker first keeps one marker per district when a district is
                // shown again.
                if (district.getMarker() != null)
                    district.getMarker().remove();

                LatLng latLng = new LatLng(district.getLat(), district.getLng());
                // The title joins name and temperature; for example, a district "A" at 32 gives "A
                // [32°C]". The icon comes from Utility.tempIcon for that district.
                Marker marker = markers.addMarker(new MarkerOptions().position(latLng)
                        .title(district.getName() + " [" + district.getTemperature() + "°C]")
                        .icon(Utility.tempIcon(this, district)));
                marker.setTag(district);
                district.setMarker(marker);
            } else
                Log.e("ABC1", "Not Found" + district.getLat() + "," + district.getLng() + " " + googleMap);
        } catch (Exception e) {
            Log.e("ABC1", e.getMessage());
        }
    }


    /**
     * Fits all markers. If building the bounds fails (e.g. a district with no marker), it zooms to
     * the last marker reached, if any. The GeoJSON outline is drawn anew on every call, in place of
     * the old one. Before the map is ready it does nothing.
     */
    private void zoom() {
        if (googleMap == null)
            return;
        LatLng lastLatLng = null;
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (District district : districtRVAdapter.getDistricts()) {
                Log.e("TTT", "Lat Lng " + district.getMarker().getPosition().latitude + " " + district.getMarker().getPosition().longitude);
                builder.include(district.getMarker().getPosition());
                lastLatLng = district.getMarker().getPosition();
            }

            LatLngBounds bounds = builder.build();
            Log.e("TTT", "B : " + bounds.getCenter().latitude);
            // Keeps 30 px of padding around the bounds, and the camera moves over 2000 ms.
            CameraUpdate zoom = CameraUpdateFactory.newLatLngBounds(bounds, 30);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.animateCamera(zoom, 2000, null);
        } catch (Exception e) {
            Log.e("TTT", "Error : " + e.getMessage());

            if (lastLatLng != null) {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 8), 2000, null);
            }
        }

        try {
            if (layer != null)
                layer.removeLayerFromMap();
            // The outline is read again from the raw resource on each call. A read or parse
            // failure is logged and leaves no outline, since the old one was already removed
            // above.
            layer = new GeoJsonLayer(googleMap, R.raw.madhya_pradesh, this, markerManager, new PolygonManager(googleMap), new PolylineManager(googleMap), new GroundOverlayManager(googleMap));

            GeoJsonPolygonStyle polygonStyle = layer.getDefaultPolygonStyle();
            polygonStyle.setFillColor(ContextCompat.getColor(this, R.color.st));

            polygonStyle.setStrokeColor(ContextCompat.getColor(this, R.color.blue));
            polygonStyle.setStrokeWidth(3);

            layer.addLayerToMap();
        } catch (IOException ex) {
            Log.e("IOException", ex.getLocalizedMessage());
        } catch (JSONException ex) {
            Log.e("JSONException", ex.getLocalizedMessage());
        }

    }

    private void onAnimate(District district) {
        try {
            // Districts without a marker are skipped. Zoom level 8 matches the fallback in zoom.
            if (district.getMarker() != null) {
                Marker marker = district.getMarker();
                marker.showInfoWindow();
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 8), 2000, null);
            }
        } catch (Exception e) {
            Log.e("ABC2", e.getMessage());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
