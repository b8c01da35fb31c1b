/*
 * Shows recent lightning strikes on a Google map around the device's position and sets an alert by
 * how close the nearest strike is. On resume it checks location permissions, builds a Play
 * services client, checks location settings and takes one fused location fix; that fix starts an
 * API call whose JSON response goes to UpdateLatLng. UpdateLatLng redraws a GeoJSON region
 * outline, works out the alert level from the 5, 10 and 15 minute strike lists, and starts one
 * UpdateLatLng51015 task per list. Those tasks stream each strike through jbLiveData to the main
 * thread, where only strikes inside the region outlines become markers. Once the strike counter
 * reaches the total, the rings and alert text are drawn.
 */
package com.ixvivex.sderf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;
import com.google.maps.android.ui.IconGenerator;
import com.ixvivex.sderf.core.API;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightningActivity extends BaseActivity {

    /**
     * Carries one strike at a time from the background tasks to the main thread; its observer in
     * onCreate turns each value into a marker.
     */
    private final MutableLiveData<JB> jbLiveData = new MutableLiveData<>();
    /**
     * Running count of strikes delivered so far; UpdateLatLng51015.onPostExecute compares it with
     * total to tell when every list has been streamed.
     */
    private final MutableLiveData<Integer> countLiveData = new MutableLiveData<>();
    /**
     * Counts UpdateLatLng51015 tasks started for the current response; it is reset to 0 before the
     * three lists are processed, so it ends at 3. Each task keeps its own copy only for logging.
     */
    int markerCount = 0;
    /**
     * Sum of the lengths of the three strike arrays in the latest response.
     */
    private int total = 0;
    private GoogleMap googleMap;
    private TextView textViewAlert;
    /**
     * Last fix from the location callback; dropMarkerOnMap measures strike distances from it, so
     * it must be set before any response is parsed.
     */
    private Location location;
    private LatLng latLng;
    /**
     * Outer boundaries of every Polygon feature in the GeoJSON region; a strike is shown only if
     * it falls inside one of them.
     */
    private List<List<LatLng>> polygon;
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleApiClient mGoogleApiClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    /**
     * fillColor, color and alertText are written in UpdateLatLng.doInBackground and read later on
     * the main thread when the rings and alert banner are drawn.
     */
    private int fillColor;
    private int color;
    private String alertText;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightning);
        polygon = new ArrayList<>();
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        textViewAlert = findViewById(R.id.textViewAlert);
        textViewAlert.setVisibility(View.GONE);
        setTitle(R.string.lightning_mix);
        mapView = findViewById(R.id.mapView);
        mapView.setVisibility(View.VISIBLE);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // The map arrives asynchronously, so googleMap stays null until this runs; the first
        // camera move centres on the country at zoom 4.2 without animation.
        mapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            searchLocation("INDIA", false, 4.2F);
        });
        // Runs on the main thread for each delivered strike. The marker is added once per outline
        // that contains it, so a point inside two overlapping outlines gets two markers. Any
        // failure here is swallowed so one bad point does not stop the stream.
        jbLiveData.observe(this, marker -> {
            if (googleMap != null) {
                try {
                    for (List<LatLng> list : polygon) {
                        // Passing false makes PolyUtil treat polygon edges as rhumb lines, not
                        // great-circle arcs.
                        if (PolyUtil.containsLocation(marker.latLng, list, false)) {
                            MarkerOptions markerOptions = new MarkerOptions().position(marker.latLng).icon(BitmapDescriptorFactory.fromBitmap(marker.bitmap));
                            googleMap.addMarker(markerOptions);
                        }
                    }
                    // The banner shows progress, e.g. "Fetching 12 FROM 40" after 12 of 40 strikes
                    // have been delivered.
                    textViewAlert.setText(String.format(Locale.UK, "Fetching %d FROM %d", countLiveData.getValue(), total));
                } catch (Exception ignored) {

                }
            }
        });
        // The observer does nothing; the count is only read through getValue.
        countLiveData.observe(this, integer -> {
        });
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
     * Geocodes the query with ", INDIA" appended and uses only the first match. The camera moves
     * only when the match's country name equals "India" in any case; otherwise a message is shown.
     * It does nothing while the map is not ready or the query is empty, and a geocoder IOException
     * is only logged.
     */
    public void searchLocation(String location, boolean animate, float zoom) {
        if (this.googleMap != null && !TextUtils.isEmpty(location)) {
            Geocoder geocoder = new Geocoder(this);
            try {
                List<Address> list = geocoder.getFromLocationName(location + ", INDIA", 1);
                if (!list.isEmpty()) {
                    Address address = list.get(0);
                    if (address.getCountryName().equalsIgnoreCase("India")) {
                        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                        if (!animate) {
                            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
                        } else {
                            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
                        }
                    } else {
                        Utility.show(this, String.format("Unable to search %s", location));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Called on every resume, so once permission is granted the Play services client is
        // rebuilt and a fresh location fix is requested each time the screen returns.
        requestPermissions();
    }

    private void requestPermissions() {
        if (!checkPermission()) {
            // Both fine and coarse location are asked for together under request code 100.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            buildGoogleApiClient();
        }
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void getData() {
        // The callback hands the raw response string to a new UpdateLatLng task, which parses it
        // and redraws the map.
        new ApiCaller(this, (response, statusCodeOptional) -> new LightningActivity.UpdateLatLng(this).execute(response), 1, null, getString(R.string.please_wait)).start(API.DAMINI);
    }

    // Returns the alert level: 1 if a strike lies within 20 km, 2 if within 40 km, otherwise the given level.
    private int dropMarkerOnMap(JSONArray values, Bitmap bitmap, int k) throws JSONException {
        // Every strike is checked only while k is above 1. Example: starting at 3, a strike 30 km
        // away gives 2; a later one 15 km away gives 1, and after that the distance checks stop
        // for this list and the next ones.
        for (int j = 0, valuesLength = values.length(); j < valuesLength; j++) {
            JSONObject object = values.getJSONObject(j);
            if (k > 1) {
                Location zoneLocation = new Location("");
                zoneLocation.setLatitude(object.getDouble("latitude"));
                zoneLocation.setLongitude(object.getDouble("longitude"));
                if (zoneLocation.distanceTo(location) < 20000) {
                    k = 1;
                }
                if (k > 2 && zoneLocation.distanceTo(location) < 40000) {
                    k = 2;
                }
            }
        }
        // Strike markers are streamed by a separate task; this call only passes the array and
        // icon, and does not wait for it to finish.
        new UpdateLatLng51015(bitmap, markerCount).execute(values);
        markerCount++;
        return k;
    }

    private Bitmap getIcon(int resId) {
        Drawable drawable = ContextCompat.getDrawable(LightningActivity.this, resId);
        // The cast assumes the resource is a bitmap drawable; the image is scaled to 40 by 40
        // pixels without filtering.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        return Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 40, 40, false);
    }

    /**
     * Uses the great-circle destination formula with a fixed bearing of 90 degrees, on a sphere of
     * radius 6371 km. Example: at the equator, 20 km east is 20/6371 ≈ 0.00314 rad ≈ 0.18 degrees
     * of longitude. It places the ring labels on the east edge of each ring.
     */
    private LatLng calculateParallelPoints(LatLng latLng, double distanceKM) {
        double radius = 6371; // Radius of the Earth in kilometers

        double bearing = Math.toRadians(90); // 90 degrees for east (parallel point to the east)

        double latitudeRadians = Math.toRadians(latLng.latitude);
        double longitudeRadians = Math.toRadians(latLng.longitude);

        double newLatitudeRadians = Math.asin(Math.sin(latitudeRadians) * Math.cos(distanceKM / radius) + Math.cos(latitudeRadians) * Math.sin(distanceKM / radius) * Math.cos(bearing));
        double newLongitudeRadians = longitudeRadians + Math.atan2(Math.sin(bearing) * Math.sin(distanceKM / radius) * Math.cos(latitudeRadians), Math.cos(distanceKM / radius) - Math.sin(latitudeRadians) * Math.sin(newLatitudeRadians));

        double newLatitude = Math.toDegrees(newLatitudeRadians);
        double newLongitude = Math.toDegrees(newLongitudeRadians);

        return new LatLng(newLatitude, newLongitude);
    }

    /**
     * IconGenerator wraps the centred text in its default bubble background and renders it to a
     * bitmap for a marker icon.
     */
    private Bitmap getBubbleIcon(String text) {
        TextView tv_text = new TextView(this);
        tv_text.setGravity(Gravity.CENTER);
        tv_text.setText(text);
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setContentView(tv_text);
        return iconFactory.makeIcon();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Connects only when Play services report SUCCESS; otherwise the client stays unconnected and
     * no location is requested.
     */
    private void connectGoogleClient() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            mGoogleApiClient.connect();
        }
    }

    private void buildGoogleApiClient() {
        // An earlier client is disconnected before it is replaced, since this runs again on each
        // resume and after each connection failure.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @SuppressWarnings("deprecation")
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                // Asks for high-accuracy fixes every 10 seconds, but no faster than every 5
                // seconds; the callback below stops updates after the first fix anyway.
                mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(10000);
                mLocationRequest.setFastestInterval(5000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                builder.addLocationRequest(mLocationRequest);
                // setAlwaysShow makes the settings dialog appear even when the user has declined
                // it before.
                builder.setAlwaysShow(true);
                LocationSettingsRequest locationSettingsRequest = builder.build();
                Task<LocationSettingsResponse> result = mSettingsClient.checkLocationSettings(locationSettingsRequest);
                result.addOnSuccessListener(locationSettingsResponse -> requestLocationUpdate()).addOnFailureListener(e -> {
                    // On RESOLUTION_REQUIRED the system dialog is started with request code 214;
                    // any other failure status leaves location updates unrequested.
                    int statusCode = ((ApiException) e).getStatusCode();
                    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED)
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(LightningActivity.this, 214);
                        } catch (Exception ignored) {

                        }
                }).addOnCanceledListener(() -> {
                });
            }

            @Override
            public void onConnectionSuspended(int i) {
                // A suspended connection is retried on the same client, while a failed connection
                // rebuilds the client.
                connectGoogleClient();
            }
        }).addOnConnectionFailedListener(connectionResult -> buildGoogleApiClient()).addApi(LocationServices.API).build();
        connectGoogleClient();

        // Takes a single fix. It stores the position, starts the data request, then removes
        // updates and nulls the fused client, so a later requestLocationUpdate does nothing until
        // the client is rebuilt on resume.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                location = locationResult.getLastLocation();
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                getData();
                if (mFusedLocationClient != null) {
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    mFusedLocationClient = null;
                }
            }
        };
    }

    private void requestLocationUpdate() {
        // Guarded because the client is nulled after the first fix and in onPause.
        if (mFusedLocationClient != null)
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        // Stops updates while paused; the client is recreated when onResume calls
        // buildGoogleApiClient.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mFusedLocationClient = null;
        }
    }

    /**
     * Pairs a strike position with its marker icon so both can pass through jbLiveData together.
     */
    public static class JB {
        private final LatLng latLng;
        private final Bitmap bitmap;

        public JB(LatLng latLng, Bitmap bitmap) {
            this.latLng = latLng;
            this.bitmap = bitmap;
        }
    }

    /**
     * Parses one API response. onPreExecute resets the map and region outlines on the main thread,
     * doInBackground parses the strikes and works out the alert level, and onPostExecute draws the
     * rings around the user.
     */
    private class UpdateLatLng extends AsyncTask<String, Void, Boolean> {

        private final Activity activity;

        public UpdateLatLng(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            textViewAlert.setVisibility(View.VISIBLE);
            textViewAlert.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            // Clearing the map removes every marker, circle and layer from the previous response
            // before the region is drawn again.
            googleMap.clear();
            try {
                GeoJsonLayer layer = new GeoJsonLayer(googleMap, R.raw.madhya_pradesh, activity);
                // The outlines are rebuilt from the layer's features, so strikes are filtered
                // against this response's region only.
                polygon.clear();
                for (GeoJsonFeature feature : layer.getFeatures()) {
                    if (feature.getGeometry() != null) {
                        // Only features of type Polygon feed the strike filter; features of other
                        // geometry types add nothing to it.
                        if (feature.getGeometry().getGeometryType().equalsIgnoreCase("polygon")) {
                            GeoJsonPolygon geoJsonPolygon = (GeoJsonPolygon) feature.getGeometry();
                            polygon.add(geoJsonPolygon.getOuterBoundaryCoordinates());
                        }
                    }
                }
                GeoJsonPolygonStyle polygonStyle = layer.getDefaultPolygonStyle();
                polygonStyle.setFillColor(ContextCompat.getColor(activity, R.color.st));
                polygonStyle.setStrokeColor(ContextCompat.getColor(activity, R.color.blue));
                polygonStyle.setStrokeWidth(3);
                layer.addLayerToMap();
            } catch (IOException ex) {
                Log.e("IOException", ex.getLocalizedMessage());
            } catch (Exception ex) {
                Log.e("JSONException", ex.getLocalizedMessage());
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Expects "lightning_data" holding the three record arrays and "alert" holding
                // "green", "yellow" and "red" texts; a missing key throws and the task reports
                // failure.
                JSONObject jsonObject = new JSONObject(strings[0]);
                JSONObject jsonObjectMain = jsonObject.getJSONObject("lightning_data");
                JSONObject jsonObjectAlert = jsonObject.getJSONObject("alert");
                JSONArray values5 = jsonObjectMain.getJSONArray("5min_record");
                JSONArray values10 = jsonObjectMain.getJSONArray("10min_record");
                JSONArray values15 = jsonObjectMain.getJSONArray("15min_record");
                total = values5.length() + values10.length() + values15.length();
                // The counter is reset on the main thread through the view's queue, since
                // LiveData.setValue must not be called from this background thread.
                textViewAlert.post(() -> {
                    countLiveData.setValue(0);
                });
                markerCount = 0;
                // The level starts at 3 (no nearby strike) and is passed through all three lists,
                // so the closest strike in any list decides it.
                int k = dropMarkerOnMap(values5, getIcon(R.drawable.marker_five), 3);
                k = dropMarkerOnMap(values10, getIcon(R.drawable.marker_ten), k);
                k = dropMarkerOnMap(values15, getIcon(R.drawable.marker_fifteen), k);

                alertText = jsonObjectAlert.getString("green");
                color = R.color.color_green;
                // The fills have a leading alpha byte of 0x50, so the rings stay translucent over
                // the map. Green is the default and is replaced when k ends at 2 (yellow) or 1
                // (red).
                fillColor = Color.parseColor("#5000a152");
                if (k == 2) {
                    fillColor = Color.parseColor("#50ffcf33");
                    color = R.color.color_yellow;
                    alertText = jsonObjectAlert.getString("yellow");
                } else if (k == 1) {
                    fillColor = Color.parseColor("#50ff1744");
                    color = R.color.color_red;
                    alertText = jsonObjectAlert.getString("red");
                }

            } catch (Exception ex) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // The radii are in metres, matching the 20 km and 40 km thresholds used for the
                // alert level.
                googleMap.addCircle(new CircleOptions().center(latLng).radius(20000).strokeWidth(1).strokeColor(Color.BLACK).fillColor(fillColor));
                googleMap.addCircle(new CircleOptions().center(latLng).radius(40000).strokeWidth(1).strokeColor(Color.BLACK).fillColor(fillColor));
                googleMap.addMarker(new MarkerOptions().position(calculateParallelPoints(latLng, 20)).icon(BitmapDescriptorFactory.fromBitmap(getBubbleIcon("20\nKM"))));
                googleMap.addMarker(new MarkerOptions().position(calculateParallelPoints(latLng, 40)).icon(BitmapDescriptorFactory.fromBitmap(getBubbleIcon("40\nKM"))));
                // Zoom 9 centres on the user's position.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9));
            } else {
                Utility.show(activity, "Something is wrong");
            }

        }
    }

    /**
     * Streams one strike array to the main thread one point at a time. The final task, whose
     * updates bring the counter up to total, also sets the alert banner and draws the rings.
     */
    private class UpdateLatLng51015 extends AsyncTask<JSONArray, JB, Void> {
        private final Bitmap bitmap;
        private final int markerCount;
        private long startTime;

        public UpdateLatLng51015(Bitmap bitmap, int markerCount) {
            this.bitmap = bitmap;
            this.markerCount = markerCount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.startTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(JSONArray... jsonArrays) {
            try {
                JSONArray values = jsonArrays[0];
                for (int i = 0; i < values.length(); i++) {
                    JSONObject object = values.getJSONObject(i);
                    LatLng currentLatLon = new LatLng(object.getDouble("latitude"), object.getDouble("longitude"));
                    publishProgress(new JB(currentLatLon, bitmap));
                    // A 1 ms pause between points spreads the progress updates over time instead
                    // of sending them all in one burst.
                    SystemClock.sleep(1);
                }
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(JB... lng) {
            super.onProgressUpdate(lng);
            // A null counter becomes 0 and any other value goes up by one; after the reset to 0,
            // 40 delivered strikes leave it at 40.
            countLiveData.setValue(countLiveData.getValue() == null ? 0 : countLiveData.getValue() + 1);
            jbLiveData.setValue(lng[0]);
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Only the task whose updates bring the count up to total draws the final state; the
            // other two tasks skip this block.
            if (countLiveData.getValue() != null && countLiveData.getValue() == total) {
                textViewAlert.setBackgroundColor(ContextCompat.getColor(LightningActivity.this, color));
                // Each "#" in the alert text from the response becomes a line break in the banner.
                textViewAlert.setText(alertText.replace("#", "\n"));

                googleMap.addCircle(new CircleOptions().center(latLng).radius(20000).strokeWidth(1).strokeColor(Color.BLACK).fillColor(fillColor));
                googleMap.addCircle(new CircleOptions().center(latLng).radius(40000).strokeWidth(1).strokeColor(Color.BLACK).fillColor(fillColor));
                googleMap.addMarker(new MarkerOptions().position(calculateParallelPoints(latLng, 20)).icon(BitmapDescriptorFactory.fromBitmap(getBubbleIcon("20\nKM"))));
                googleMap.addMarker(new MarkerOptions().position(calculateParallelPoints(latLng, 40)).icon(BitmapDescriptorFactory.fromBitmap(getBubbleIcon("40\nKM"))));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9));
            }
            // Logs this task's index and how many milliseconds it took from onPreExecute to
            // onPostExecute.
            Log.e("ASAS", "FF " + markerCount + " TT-" + (System.currentTimeMillis() - startTime));
        }
    }
}
