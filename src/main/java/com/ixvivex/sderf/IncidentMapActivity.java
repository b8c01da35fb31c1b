/*
 * Shows incidents both as flag markers on a MapView and as rows of a RecyclerView and keeps the
 * two in step: tapping a marker scrolls the list to its incident and zooms in, and tapping a row
 * zooms to that incident's marker. Each Incident carries its Marker and each Marker carries its
 * Incident as tag, which is how the two directions find each other. googleMap and the marker
 * collection stay null until the map is ready, and the list adapter stays null until the first
 * incident callback. The activity forwards the MapView's lifecycle by hand.
 */
package com.ixvivex.sderf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.collections.GroundOverlayManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;
import com.ixvivex.sderf.core.Utility;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class IncidentMapActivity extends BaseActivity {

    private IncidentRVAdapter incidentRVAdapter;
    private GoogleMap googleMap;
    private MarkerManager markerManager;
    private MarkerManager.Collection markers;
    private RecyclerView recyclerView;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_map);

        setSupportActionBar(findViewById(R.id.toolbar));

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.incident_on_map_mix);

        mapView = findViewById(R.id.mapView);
        mapView.setVisibility(View.VISIBLE);
        // A MapView works only when the activity forwards its lifecycle calls, beginning with
        // onCreate before getMapAsync.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

            // The GeoJSON layers take the map's marker taps for their MarkerManager, so the
            // incident markers are a collection of that manager with their own listener.
            markerManager = new MarkerManager(googleMap);
            markers = markerManager.newCollection();
            // Returning true stops the map's default tap handling; the info window is opened here
            // instead.
            markers.setOnMarkerClickListener(marker -> {
                marker.showInfoWindow();
                // showLatLng tags every marker in this collection with its Incident, so the cast
                // holds.
                scrollTo((Incident) Objects.requireNonNull(marker.getTag()));
                return true;
            });

            recyclerView = findViewById(R.id.recyclerView);

            // The callback may run more than once; each run builds a new adapter, so rows are
            // never added on top of an earlier result.
            Utility.incidentInfo(this, (list, page) -> {
                incidentRVAdapter = new IncidentRVAdapter(this) {
                    @Override
                    protected void onClick(Incident incident) {
                        onAnimate(incident);
                    }
                };
                // The cached list comes first and the server's after it, so the older markers go.
                markers.clear();
                for (Incident incident : list) {
                    showLatLng(incident);
                }
                incidentRVAdapter.addAll(list);
                recyclerView.setAdapter(incidentRVAdapter);
                // zoom runs 500 ms later on this thread's Looper, after the adapter and the
                // markers are in place.
                new Handler().postDelayed(this::zoom, 500);
            }, null);
        });

        findViewById(R.id.buttonReset).setOnClickListener(v -> zoom());

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Finds the row whose incident id equals the tapped one, scrolls to it and zooms to its
     * marker; with no match it falls back to the first row, and with an empty list it does
     * nothing.
     */
    private void scrollTo(Incident incident) {
        List<Incident> incidents = incidentRVAdapter.getIncidents();
        for (int i = 0; i < incidents.size(); i++) {
            if (incidents.get(i).getId().equals(incident.getId())) {
                recyclerView.smoothScrollToPosition(i);
                onAnimate(incident);
                return;
            }
        }
        if (incidents.size() > 0) {
            Incident firstIncident = incidents.get(0);
            recyclerView.smoothScrollToPosition(0);
            onAnimate(firstIncident);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showLatLng(Incident incident) {
        try {
            // An incident gets no marker while the map is missing or its coordinates are empty, so
            // onAnimate later returns early for it.
            if (googleMap == null || incident.getLat().equals("") || incident.getLng().equals("")) {
                Log.e("ABC1", "Not Found" + incident.getLat() + "," + incident.getLng() + " " + googleMap);
                return;
            }

            // Removing the incident's previous marker keeps one marker per incident when it is
            // shown again.
            if (incident.getMarker() != null) {
                incident.getMarker().remove();
            }

            // A coordinate that is not a number throws NumberFormatException here; the catch below
            // logs it and the incident stays without a marker.
            LatLng latLng = new LatLng(Double.parseDouble(incident.getLat()), Double.parseDouble(incident.getLng()));
            Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), incident.getImage());
            // The status flag drawable is scaled to 100 by 100 pixels for the marker icon.
            Bitmap smallMarker = Bitmap.createScaledBitmap(myBitmap, 100, 100, false);
            BitmapDescriptor smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

            Marker marker = markers.addMarker(new MarkerOptions().position(latLng).title(incident.getDescription())
                    .icon(smallMarkerIcon));
            marker.showInfoWindow();
            marker.setTag(incident);

            // Stored on the incident so that a row tap can find this marker in onAnimate.
            incident.setMarker(marker);
        } catch (Exception e) {
            Log.e("ABC1", e.getMessage());
        }
    }

    private void zoom() {
        if (googleMap == null) return;

        try {
            CameraUpdate finalPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(23.9701250, 78.4209968), 5.8f);
            googleMap.animateCamera(finalPosition, 2000, null);
        } catch (Exception e) {
            Log.e("TTT", "Error : " + e.getMessage());
            CameraUpdate finalPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(23.9701250, 78.4209968), 5.8f);
            googleMap.animateCamera(finalPosition, 2000, null);
        }

        try {
            // Each call, including each reset tap, builds and adds a fresh layer from the raw
            // GeoJSON resource madhya_pradesh, styled with the st fill and a blue stroke of width
            // 3; a read or parse failure is only logged and no layer is added.
            GeoJsonLayer layer = new GeoJsonLayer(googleMap, R.raw.madhya_pradesh, this, markerManager, new PolygonManager(googleMap), new PolylineManager(googleMap), new GroundOverlayManager(googleMap));
            GeoJsonPolygonStyle geoJsonPolygonStyle = layer.getDefaultPolygonStyle();
            geoJsonPolygonStyle.setFillColor(ContextCompat.getColor(this, R.color.st));
            geoJsonPolygonStyle.setStrokeColor(ContextCompat.getColor(this, R.color.blue));
            geoJsonPolygonStyle.setStrokeWidth(3.0f);
            layer.addLayerToMap();
        } catch (IOException ex) {
            Log.e("IOException", ex.getLocalizedMessage());
        } catch (JSONException ex) {
            Log.e("JSONException", ex.getLocalizedMessage());
        }
    }

    private void onAnimate(Incident incident) {
        try {
            if (incident.getMarker() == null) return;
            Marker marker = incident.getMarker();
            marker.showInfoWindow();
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Zooms to the map's maximum zoom level at the marker over 2000 ms; a null googleMap
            // throws here and is only logged.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), googleMap.getMaxZoomLevel());
            googleMap.animateCamera(cameraUpdate, 2000, null);
        } catch (Exception e) {
            Log.e("ABC2", e.getMessage());
        }
    }
}
