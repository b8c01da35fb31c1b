/*
 * Collects one weather report and sends it to the server. The report holds a condition picked from
 * four tiles, the hours since it began, the hours it is expected to last and a map location. The
 * status field drives update(), which switches the screen between the tile picker and the entry
 * form. The location comes from a tap on the map or from a single fused location fix.
 * buildGoogleApiClient connects the client, checks the location settings and requests updates, and
 * its callback stores latLng and stops the updates. Submitting posts the fields through ApiCaller
 * with request id 1, and onResponse handles the reply.
 */
package com.ixvivex.sderf;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Utility;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class WeatherActivity extends BaseActivity implements ApiListener {
    /**
     * -1 means no condition is chosen. Values 0 to 3 come from the tiles' view tags, and update()
     * turns each into the statusName sent to the server.
     */
    private int status = -1;
    private String statusName = "";
    private ImageView imageView;
    private TextView textView, textViewRadioGroup1, textViewRadioGroup2;
    private LinearLayout linearLayoutButton, linearLayoutSelected;
    private RadioGroup radioGroup1, radioGroup2, radioGroup3;
    private Button buttonSubmit;
    /**
     * Each holds the parsed tag of the checked radio button. 0 means nothing has been picked yet.
     */
    private int hours = 0, expectedHours = 0;
    private String sid;
    private boolean isChecked = true;
    private MapView mapView;

    @Override
    public void onBackPressed() {
        // On the form, back returns to the tile picker by resetting status rather than leaving.
        // The activity closes only when no condition is selected.
        if (status != -1) {
            status = -1;
            update();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.weather_mix);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // showLocation uses this geocoder to turn latLng into address text.
        geocoder = new Geocoder(this, Locale.getDefault());
        linearLayoutButton = findViewById(R.id.linearLayoutButton);
        linearLayoutSelected = findViewById(R.id.linearLayoutSelected);
        linearLayoutSelected.setOnClickListener(v -> onBackPressed());
        imageView = findViewById(R.id.imageView);
        textView = findViewById(R.id.textView);
        textViewRadioGroup1 = findViewById(R.id.textViewRadioGroup1);
        textViewRadioGroup2 = findViewById(R.id.textViewRadioGroup2);
        radioGroup1 = findViewById(R.id.radioGroup1);
        radioGroup2 = findViewById(R.id.radioGroup2);
        radioGroup3 = findViewById(R.id.radioGroup3);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        mapView = findViewById(R.id.mapView);
        imageViewCurrentLocation = findViewById(R.id.imageViewCurrentLocation);
        textViewLocation = findViewById(R.id.textViewLocation);
        ScrollView scrollView = findViewById(R.id.scrollView);
        mapView.setVisibility(View.VISIBLE);
        // The MapView only works while the activity forwards its lifecycle calls to it. onCreate
        // and onResume are forwarded here, and onResume, onPause and onDestroy are forwarded in
        // the overrides below.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // The map arrives asynchronously, so googleMap stays null until then. While it is null,
        // showLocation skips the marker and camera step.
        mapView.getMapAsync(googleMap -> {
            WeatherActivity.this.googleMap = googleMap;
            // A tap on the map sets the chosen location directly and replaces any fix taken
            // earlier.
            WeatherActivity.this.googleMap.setOnMapClickListener(latLng -> {
                WeatherActivity.this.latLng = latLng;
                showLocation();
            });
            // Both camera listeners stop the enclosing ScrollView from taking the touch stream, so
            // dragging the map pans it instead of scrolling the page.
            WeatherActivity.this.googleMap.setOnCameraMoveStartedListener(i -> scrollView.requestDisallowInterceptTouchEvent(true));
            WeatherActivity.this.googleMap.setOnCameraIdleListener(() -> scrollView.requestDisallowInterceptTouchEvent(true));

        });
        imageViewCurrentLocation.setVisibility(View.VISIBLE);
        imageViewCurrentLocation.setOnClickListener(v -> {
            // Taps do nothing while mFusedLocationClient is non-null. That holds from each
            // buildGoogleApiClient call until the location callback or onPause sets it back to
            // null.
            if (mFusedLocationClient == null) {
                // Only a tap sets show_message, so the automatic fetch on resume updates the
                // location without the "Location Refreshed" message.
                show_message = true;
                textViewLocation.setText("");
                // Spins the icon about its own centre, one half turn per second, repeating until
                // the location callback clears the animation.
                RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setRepeatMode(0);
                imageViewCurrentLocation.startAnimation(rotateAnimation);
                buildGoogleApiClient();
            }
        });
        Space bottomSpace = findViewById(R.id.bottomSpace);
        // When an incident is passed under "global_key", the report is tied to its id. Otherwise
        // sid is "0" and the incident card is hidden.
        if (getIntent().hasExtra("global_key")) {
            bottomSpace.setVisibility(View.GONE);
            Incident incident = (Incident) getIntent().getSerializableExtra("global_key");
            sid = incident.getId();
            Utility.showIncident(incident, WeatherActivity.this);
        } else {
            bottomSpace.setVisibility(View.VISIBLE);
            sid = "0";
            findViewById(R.id.cardViewIncidentBox).setVisibility(View.GONE);
        }
        radioGroup1.setOnCheckedChangeListener((group, i) -> {
            // The checked button's tag holds its hour count as text. An id of -1 means no button
            // is checked, and hours keeps its value.
            if (i != -1)
                hours = Integer.parseInt(group.findViewById(i).getTag().toString());
        });
        // radioGroup2 and radioGroup3 act as one group; isChecked stops the clearCheck of the other group from re-entering
        radioGroup2.setOnCheckedChangeListener((group, i) -> {
            if (i != -1 && isChecked) {
                isChecked = false;
                radioGroup3.clearCheck();
                // Whichever group was checked last sets expectedHours. Clearing the other group
                // fires that group's listener with -1, which leaves the value alone.
                expectedHours = Integer.parseInt(group.findViewById(i).getTag().toString());
            }
            isChecked = true;
        });
        radioGroup3.setOnCheckedChangeListener((group, i) -> {
            if (i != -1 && isChecked) {
                isChecked = false;
                radioGroup2.clearCheck();
                expectedHours = Integer.parseInt(group.findViewById(i).getTag().toString());
            }
            isChecked = true;
        });
        // status is still -1 here, so the first call shows the tile picker and hides the form.
        update();
        View.OnClickListener onClickListener = view -> {
            // A tile's tag is parsed as the status index. For example, a tag of "2" gives status
            // 2, which update() shows as Light Rain.
            status = Integer.parseInt(view.getTag().toString());
            update();
        };
        findViewById(R.id.box1).setOnClickListener(onClickListener);
        findViewById(R.id.box2).setOnClickListener(onClickListener);
        findViewById(R.id.box3).setOnClickListener(onClickListener);
        findViewById(R.id.box4).setOnClickListener(onClickListener);
        buttonSubmit.setOnClickListener(view -> {
            // Checks run in order, so the first missing field is the one reported. hours and expectedHours
            // stay at 0 until a choice is made, and 0 fails the check.
            if (status == -1)
                Utility.show(WeatherActivity.this, Utility.select(WeatherActivity.this, R.string.status));
            else if (hours <= 0)
                Utility.show(WeatherActivity.this, Utility.select(WeatherActivity.this, R.string.number_of_hours));
            else if (expectedHours <= 0)
                Utility.show(WeatherActivity.this, Utility.select(WeatherActivity.this, R.string.expected_number_of_hours));
            else if (latLng == null)
                Utility.show(WeatherActivity.this, Utility.check(WeatherActivity.this, R.string.location));
            else {
                // The payload keys are the server's field names as spelled. statusName is the
                // fixed English text set by update(), not the localized label.
                Data data = new Data();
                data.put("sid", sid);
                data.put("wheathertype", statusName);
                data.put("whrfrom_hrs", hours);
                data.put("expectation_hour", expectedHours);
                data.put("latitude", latLng.latitude);
                data.put("longitude", latLng.longitude);
                // Request id 1 is the only id that onResponse handles.
                new ApiCaller(WeatherActivity.this, 1, data.toString(), getString(R.string.please_wait)).start("insertWheatherInfo");
            }
        });
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Everything is made visible first, and then the default branch hides the form again when
     * status is -1. As a result, the form and the tile buttons are never shown at the same time.
     */
    private void update() {
        linearLayoutSelected.setVisibility(View.VISIBLE);
        textViewRadioGroup1.setVisibility(View.VISIBLE);
        textViewRadioGroup2.setVisibility(View.VISIBLE);
        radioGroup1.setVisibility(View.VISIBLE);
        radioGroup2.setVisibility(View.VISIBLE);
        radioGroup3.setVisibility(View.VISIBLE);
        buttonSubmit.setVisibility(View.VISIBLE);
        linearLayoutButton.setVisibility(View.GONE);
        switch (status) {
            // Each of cases 0 to 3 sets the name sent to the server, plus the colour, icon and
            // label of the selected bar.
            case 0:
                statusName = "Sunny";
                linearLayoutSelected.setBackgroundColor(ContextCompat.getColor(WeatherActivity.this, R.color.orange));
                imageView.setImageResource(R.drawable.sunny_round);
                textView.setText(R.string.sunny);
                break;
            case 1:
                statusName = "Cloudy";
                linearLayoutSelected.setBackgroundColor(ContextCompat.getColor(WeatherActivity.this, R.color.blue));
                imageView.setImageResource(R.drawable.cloudy_round);
                textView.setText(R.string.cloudy);
                break;
            case 2:
                statusName = "Light Rain";
                linearLayoutSelected.setBackgroundColor(ContextCompat.getColor(WeatherActivity.this, R.color.blue_light));
                imageView.setImageResource(R.drawable.light_rain_round);
                textView.setText(R.string.light_rain);
                break;
            case 3:
                statusName = "Heavy Rain";
                linearLayoutSelected.setBackgroundColor(ContextCompat.getColor(WeatherActivity.this, R.color.gray));
                imageView.setImageResource(R.drawable.heavy_rain_round);
                textView.setText(R.string.heavy_rain);
                break;
            default:
                statusName = "";
                linearLayoutSelected.setVisibility(View.GONE);
                textViewRadioGroup1.setVisibility(View.GONE);
                textViewRadioGroup2.setVisibility(View.GONE);
                radioGroup1.setVisibility(View.GONE);
                radioGroup2.setVisibility(View.GONE);
                radioGroup3.setVisibility(View.GONE);
                buttonSubmit.setVisibility(View.GONE);
                linearLayoutButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResponse(String result, int id) {
        // Only the submit reply (id 1) is handled. On success, a dialog closes the activity when
        // its button is pressed. A parse error or a missing key falls into the catch block.
        if (id == 1)
            try {
                JSONObject object = new JSONObject(result);
                if (object.getBoolean("success"))
                    Utility.show(WeatherActivity.this, "Successfully saved", object.getString("message"), "OK", view -> finish(), false);
                else
                    Utility.show(WeatherActivity.this, object.getString("message"));
            } catch (Exception e) {
                Utility.show(WeatherActivity.this, e);
            }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like back, so on the form it returns to the tile picker.
        onBackPressed();
        return true;
    }

    private void connectGoogleClient() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        // A connection is tried only when Play services report SUCCESS. Otherwise nothing connects
        // and no fix arrives.
        if (resultCode == ConnectionResult.SUCCESS)
            mGoogleApiClient.connect();
    }

    private Geocoder geocoder;
    private TextView textViewLocation;
    private GoogleMap googleMap;
    private ImageView imageViewCurrentLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LatLng latLng;
    private boolean show_message;
    private GoogleApiClient mGoogleApiClient;
    private LocationCallback mLocationCallback;

    /**
     * Builds a new client on every call (each tap and each resume), disconnecting the old one, and
     * replaces the fused client and callback fields.
     */
    private void buildGoogleApiClient() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        // A non-null mFusedLocationClient is the flag that the image tap, requestLocationUpdate,
        // onPause and the callback all check.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(WeatherActivity.this);
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(WeatherActivity.this);
        mGoogleApiClient = new GoogleApiClient.Builder(WeatherActivity.this).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle arg0) {
                // Asks for high-accuracy updates every 10 s, at most every 5 s. Because the
                // callback removes the updates after its first result, this acts as a single fix.
                mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(10000);
                mLocationRequest.setFastestInterval(5000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                builder.addLocationRequest(mLocationRequest);
                builder.setAlwaysShow(true);
                LocationSettingsRequest mLocationSettingsRequest = builder.build();
                // If the settings satisfy the request, updates start. A RESOLUTION_REQUIRED
                // failure opens the system dialog to change the settings, and other failures are
                // dropped.
                mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(locationSettingsResponse -> requestLocationUpdate()).addOnFailureListener(e -> {
                    int statusCode = ((ApiException) e).getStatusCode();
                    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(WeatherActivity.this, 214);
                        } catch (Exception ignored) {
                        }
                    }
                }).addOnCanceledListener(() -> {
                });
            }

            @Override
            public void onConnectionSuspended(int i) {
                // After a suspension, the same client is asked to connect again.
                connectGoogleClient();
            }
        }).addOnConnectionFailedListener(connectionResult -> buildGoogleApiClient()).addApi(LocationServices.API).build();
        connectGoogleClient();
        // connect() returns before onConnected runs, so this field is set by the time
        // requestLocationUpdate passes it to the fused client.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // The fix becomes the chosen location and overwrites any earlier map tap.
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                showLocation();
                imageViewCurrentLocation.setAnimation(null);
                if (show_message) {
                    show_message = false;
                    Utility.show(WeatherActivity.this, "Location Refreshed");
                }
                // Stops after the first result and nulls the client, so the next tap can start a
                // new request.
                if (mFusedLocationClient != null) {
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    mFusedLocationClient = null;
                }
            }
        };
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdate() {
        // The client is null if onPause or the callback has already released it, so a late
        // settings success starts nothing. Updates are delivered on the calling thread's looper.
        if (mFusedLocationClient != null)
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        // Updates stop when the screen leaves the foreground. onResume builds a new client and
        // fetches again.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mFusedLocationClient = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Every resume starts an automatic location fetch.
        buildGoogleApiClient();
    }

    private void showLocation() {
        // The marker needs both the map and a location. The address lookup below still runs when
        // the map is not ready.
        if (googleMap != null && latLng != null) {
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(latLng).title("Current Place"));
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Zooms to street level (zoom 17) over 2000 ms.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17), 2000, null);
        }
        String addressStr = "";
        try {
            if (latLng != null) {
                // This geocoder call is blocking and runs on the main thread. It may find no
                // address, e.g. over water.
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    addressStr += addresses.get(0).getSubLocality();
                    addressStr += " " + addresses.get(0).getLocality();
                    addressStr += " " + addresses.get(0).getAddressLine(0);
                    // Concatenating a null part yields the text "null", which is removed here. For
                    // example, a null sub-locality gives "null A B", which becomes "A B" after the
                    // replace and trim.
                    addressStr = addressStr.replace("null", "").trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no address, the raw coordinates are shown as "Lat:x Long:y". With no location at
        // all, a fixed message is shown instead.
        textViewLocation.setText(addressStr.equals("") ? (latLng == null ? "Location is null." : ("Lat:" + latLng.latitude + " Long:" + latLng.longitude)) : addressStr);
    }
}
