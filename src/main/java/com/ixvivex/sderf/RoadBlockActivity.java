/*
 * Screen for reporting a blocked road: the user picks a district and a road type, picks From and
 * To places through Places Autocomplete, can dictate a reason by speech, and submits everything as
 * one request through ApiCaller under request code 1, whose reply arrives in onResponse. Picking
 * both ends places two markers and triggers an asynchronous route fetch that supplies the polyline
 * and the b_root value sent with the report. A single fused location fix is taken on every resume
 * and on each tap of the location button; it is reverse-geocoded off the main thread to fill
 * address and to preselect a matching district. The null or non-null state of mFusedLocationClient
 * signals whether a location fix is still pending, and the markers double as proof that a place
 * was actually plotted.
 */
package com.ixvivex.sderf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SpinnerManager;
import com.ixvivex.sderf.core.Utility;
import com.ixvivex.sderf.location.GetPathFromLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Receives ApiCaller replies through onResponse, matched by the request code given when the call
 * was started.
 */
public class RoadBlockActivity extends BaseActivity implements ApiListener {
    private EditText editTextPlaceFrom, editTextPlaceTo;
    /**
     * fromMarker and toMarker exist only when a place was picked after the map became ready, and
     * submit requires both; placeMarker marks the current location and is also fitted into the
     * route camera bounds.
     */
    private Marker fromMarker, toMarker, placeMarker;
    private Polyline polyline;
    private GoogleMap googleMap;
    private SpinnerManager spinnerManagerDistrict;
    private LinearLayout linearLayoutDistrict, linearLayoutRoad;
    /**
     * b_root comes from the route response and is sent as "broot"; sid is the incident id, or "0"
     * when no incident was passed in.
     */
    private String b_root, sid;
    private ImageView imageViewCurrentLocation;
    private TextView textViewLocation;
    /**
     * Non-null while a location fix is pending: the location button ignores taps until it is reset
     * to null by the first fix, by onPause or by a failed connection.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    /**
     * Set only by a tap on the location button, so the "Location Refreshed" toast appears for
     * manual refreshes and not for the fix taken on resume.
     */
    private boolean show_message;
    private Geocoder geocoder;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Reverse-geocoded text for the last location fix; it is reset to an empty string when a
     * lookup starts and is sent as "place" on submit.
     */
    private String address;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_block);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.blocked_road_mix);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        geocoder = new Geocoder(this, Locale.getDefault());

        // Places must be initialised before an Autocomplete intent is built; the guard skips
        // re-initialising when the activity is created again.
        if (!Places.isInitialized())
            Places.initialize(getApplicationContext(), getString(R.string.google_map_key), Locale.UK);

        // When an incident is passed under "global_key", its id becomes sid so the report is
        // linked to it; otherwise the incident card is hidden.
        if (getIntent().hasExtra("global_key")) {
            Incident incident = (Incident) getIntent().getSerializableExtra("global_key");
            sid = incident.getId();

            Utility.showIncident(incident, this);
        } else {
            sid = "0";
            findViewById(R.id.cardViewIncidentBox).setVisibility(View.GONE);
        }

        linearLayoutDistrict = findViewById(R.id.linearLayoutDistrict);
        linearLayoutRoad = findViewById(R.id.linearLayoutRoad);

        editTextPlaceFrom = findViewById(R.id.editTextPlaceFrom);
        editTextPlaceTo = findViewById(R.id.editTextPlaceTo);
        mapView = findViewById(R.id.mapView);
        imageViewCurrentLocation = findViewById(R.id.imageViewCurrentLocation);
        textViewLocation = findViewById(R.id.textViewLocation);
        ScrollView scrollView = findViewById(R.id.scrollView);

        mapView.setVisibility(View.VISIBLE);
        // MapView needs the activity lifecycle forwarded by hand; onResume is called here once and
        // again in the activity's own onResume.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // googleMap stays null until this callback runs, and showFrom, showTo and showLocation do
        // nothing before then.
        mapView.getMapAsync(googleMap1 -> {
            RoadBlockActivity.this.googleMap = googleMap1;
            // Keeps the enclosing ScrollView from intercepting touches while the map is being
            // dragged, so map gestures do not scroll the page.
            RoadBlockActivity.this.googleMap.setOnCameraMoveStartedListener(reason -> scrollView.requestDisallowInterceptTouchEvent(true));
            RoadBlockActivity.this.googleMap.setOnCameraIdleListener(() -> scrollView.requestDisallowInterceptTouchEvent(true));
        });

        imageViewCurrentLocation.setVisibility(View.VISIBLE);
        imageViewCurrentLocation.setOnClickListener(v -> {
            // A non-null client means a fix is already pending, so repeated taps neither restart
            // the spinner nor rebuild the clients.
            if (mFusedLocationClient == null) {
                show_message = true;
                textViewLocation.setText("");

                // The icon spins half a turn per second about its centre and repeats until
                // setAnimation(null) runs in the location callback or in the connection-failure
                // listener.
                RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(0);
                imageViewCurrentLocation.startAnimation(animation);

                buildGoogleApiClient();
            }
        });

        // A successful pick stores the address as text and the LatLng in the view's tag; an error
        // clears both, and a cancelled pick leaves the previous choice in place.
        ActivityResultLauncher<Intent> activityResultLauncherFrom = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Place place = Autocomplete.getPlaceFromIntent(result.getData());
                        editTextPlaceFrom.setText(place.getAddress());
                        editTextPlaceFrom.setTag(place.getLatLng());

                        // Places the From marker and, once a To marker also exists, draws the
                        // route.
                        showFrom(place.getLatLng());
                    } else if (result.getResultCode() == AutocompleteActivity.RESULT_ERROR) {
                        editTextPlaceFrom.setText("");
                        editTextPlaceFrom.setTag(null);
                        Status status = Autocomplete.getStatusFromIntent(result.getData());
                        Utility.show(this, status.getStatusMessage());
                    }
                });

        ActivityResultLauncher<Intent> activityResultLauncherTo = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Place place = Autocomplete.getPlaceFromIntent(result.getData());
                        editTextPlaceTo.setText(place.getAddress());
                        editTextPlaceTo.setTag(place.getLatLng());
                        showTo(place.getLatLng());
                    } else if (result.getResultCode() == AutocompleteActivity.RESULT_ERROR) {
                        editTextPlaceTo.setText("");
                        editTextPlaceTo.setTag(null);
                        Status status = Autocomplete.getStatusFromIntent(result.getData());
                        Utility.show(this, status.getStatusMessage());
                    }
                });

        editTextPlaceFrom.setOnClickListener(v -> {
            // Only the address and coordinates are requested, which are the only two fields read
            // from the returned Place.
            List<Place.Field> fields = Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG);
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                    .build(RoadBlockActivity.this);
            activityResultLauncherFrom.launch(intent);
        });

        editTextPlaceTo.setOnClickListener(v -> {
            List<Place.Field> fields = Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG);
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                    .build(RoadBlockActivity.this);
            activityResultLauncherTo.launch(intent);
        });

        // The district list loads asynchronously, so spinnerManagerDistrict is null until this
        // callback runs; it uses picker code 2, which set() maps to the district row.
        Utility.fillDistrict(this, (items, requestCode) -> spinnerManagerDistrict = new SpinnerManager(linearLayoutDistrict, 2, RoadBlockActivity.this, items));

        // Key and label are the same string, so the road type sent to the server is the visible
        // label, for example "State Highway".
        List<SpinnerItem> list1 = new ArrayList<>();
        list1.add(new SpinnerItem("National Highway", "National Highway"));
        list1.add(new SpinnerItem("State Highway", "State Highway"));
        list1.add(new SpinnerItem("Major District Road", "Major District Road"));
        list1.add(new SpinnerItem("Village Road", "Village Road"));

        // Picker code 1, which set() maps to the road row.
        new SpinnerManager(linearLayoutRoad, 1, this, list1);

        EditText editTextReason = findViewById(R.id.editTextReason);

        RadioGroup radioGroupLanguage = findViewById(R.id.radioGroupLanguage);
        // The first language is checked by default, so the speak button always finds a checked
        // button to read the language tag from.
        RadioButton radioButton = (RadioButton) radioGroupLanguage.getChildAt(0);
        radioButton.setChecked(true);

        ActivityResultLauncher<Intent> speakLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        ArrayList<String> arrayList = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Appends the first recognition result after the existing text, separated
                        // by a space; for example "Tree fallen" plus "near bridge" gives "Tree
                        // fallen near bridge".
                        editTextReason.setText(String.format("%s %s", editTextReason.getText().toString().trim(), arrayList != null ? arrayList.get(0) : ""));
                    }
                });


        findViewById(R.id.cardViewSpeak).setOnClickListener(v -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            int checkRadioButton = radioGroupLanguage.getCheckedRadioButtonId();
            RadioButton radioButtonLang = radioGroupLanguage.findViewById(checkRadioButton);
            // Each language radio button carries its recognizer language code in its tag.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, radioButtonLang.getTag().toString());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.need_to_speak));

            try {
                // launch throws ActivityNotFoundException when no speech recognizer is installed,
                // and that case is reported to the user.
                speakLauncher.launch(intent);
            } catch (ActivityNotFoundException a) {
                Utility.show(RoadBlockActivity.this, getString(R.string.sorry_your_device_not_supported));
            }
        });

        findViewById(R.id.buttonSubmit).setOnClickListener(v -> {
            // The layout tags are filled only by set(), so a null tag means no choice has been
            // made yet.
            if (linearLayoutDistrict.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.district));
                return;
            }
            String district_code = ((SpinnerItem) linearLayoutDistrict.getTag()).getKeyString();

            if (linearLayoutRoad.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.road));
                return;
            }
            String roadtype = ((SpinnerItem) linearLayoutRoad.getTag()).getKeyString();

            String blockedFrom = editTextPlaceFrom.getText().toString();
            // Both the text and the marker are required, because text alone can exist when a place
            // was picked before the map was ready.
            if (blockedFrom.isEmpty() || fromMarker == null) {
                Utility.show(this, Utility.check(this, R.string.from));
                return;
            }

            String blockedTo = editTextPlaceTo.getText().toString();
            if (blockedTo.isEmpty() || toMarker == null) {
                Utility.show(this, Utility.check(this, R.string.to));
                return;
            }

            // The reason text is sent as "region".
            String reason = editTextReason.getText().toString();
            if (reason.isEmpty()) {
                Utility.show(this, Utility.check(this, R.string.reason));
                return;
            }

            // Coordinates are read from the marker positions rather than from the edit text tags;
            // broot stays null when the route has not arrived.
            Data data = new Data();
            data.put("sid", sid);
            data.put("place", address);
            data.put("distrct_code", district_code);
            data.put("blockedfrom", blockedFrom);
            data.put("blockedto", blockedTo);
            data.put("roadtype", roadtype);
            data.put("latitude", fromMarker.getPosition().latitude);
            data.put("longitude", fromMarker.getPosition().longitude);
            data.put("tolatitude", toMarker.getPosition().latitude);
            data.put("tolongitude", toMarker.getPosition().longitude);
            data.put("region", reason);
            data.put("broot", b_root);
            // Request code 1 routes the server reply to onResponse.
            new ApiCaller(RoadBlockActivity.this, 1, data.toString(), getString(R.string.please_wait)).start("insertBlockedRoad");
        });
    }

    /**
     * Replaces any earlier From marker; nothing happens until the map is ready, so a place picked
     * before then only fills the text field and submit rejects it because fromMarker is null.
     */
    private void showFrom(LatLng latLng) {
        if (googleMap != null && latLng != null) {
            if (fromMarker != null)
                fromMarker.remove();

            fromMarker = googleMap.addMarker(new MarkerOptions().position(latLng).title("From Address"));
            fromMarker.showInfoWindow();
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Zooms to street level, 17, over 2000 ms; showRoad then refits the camera when both
            // ends exist.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f), 2000, null);

            showRoad();
        }
    }

    /**
     * Draws the route and fits the camera only once both ends exist. The path is fetched
     * asynchronously, so b_root is null until the response arrives, and stays null if none does.
     */
    private void showRoad() {
        if (fromMarker != null && toMarker != null) {
            // Cleared first so that a route from an earlier pair of places cannot be submitted
            // with the new pair.
            b_root = null;
            // The callback removes the previous polyline, so at most one route is drawn at a time.
            new GetPathFromLocation(fromMarker.getPosition(), toMarker.getPosition(), direction -> {
                if (polyline != null) polyline.remove();
                if (direction.getPolylineOptions() != null)
                    polyline = googleMap.addPolyline(direction.getPolylineOptions());

                b_root = direction.getBRoot();
            }).execute();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(fromMarker.getPosition());
            builder.include(toMarker.getPosition());
            if (placeMarker != null) builder.include(placeMarker.getPosition());
            LatLngBounds latLngBounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            // The bounds padding is 10% of the screen width; a 1080 px wide screen gives 108 px on
            // each side.
            int padding = (int) (width * 0.10);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Same as showFrom for the To end (marker toMarker).
     */
    private void showTo(LatLng latLng) {
        if (googleMap != null && latLng != null) {
            if (toMarker != null)
                toMarker.remove();

            toMarker = googleMap.addMarker(new MarkerOptions().position(latLng).title("To Address"));
            toMarker.showInfoWindow();
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f), 2000, null);

            showRoad();
        }
    }

    /**
     * The toolbar up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the activity explicitly after the default back handling.
        finish();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Only code 1, the submit, is handled; success shows a dialog whose OK button closes the
        // screen, failure shows the server message, and a parse error shows the exception.
        if (requestCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    Utility.show(this, "Successfully saved",
                            jsonObject.getString("message"),
                            "OK", view -> finish(), false);
                } else {
                    Utility.show(this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                Utility.show(this, e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Picker results arrive under code 100 and carry the caller's own code in the
        // "requestCode" extra plus the chosen item, which set() routes to the matching row.
        if (requestCode == 100 && dataIntent != null && resultCode == RESULT_OK) {
            int calledRequestCode = dataIntent.getIntExtra("requestCode", 0);
            SpinnerItem spinnerItem = (SpinnerItem) dataIntent.getSerializableExtra("spinnerItem");
            set(calledRequestCode, spinnerItem);
        }
    }

    /**
     * Code 1 fills the road row and code 2 the district row: the first child TextView shows the
     * label and the tag keeps the item that submit reads; showLocation also calls this to
     * preselect a district.
     */
    private void set(int calledRequestCode, SpinnerItem spinnerItem) {
        if (calledRequestCode == 1) {
            ((TextView) linearLayoutRoad.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutRoad.setTag(spinnerItem);
        } else if (calledRequestCode == 2) {
            ((TextView) linearLayoutDistrict.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutDistrict.setTag(spinnerItem);
        }
    }

    /**
     * The client is connected only when Play services report SUCCESS; otherwise no connection is
     * attempted.
     */
    private void connectGoogleClient() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS)
            mGoogleApiClient.connect();
    }

    /**
     * Creates a new fused client, settings client and API client on every call, from onResume and
     * the location button, disconnecting the previous API client; the callback below is assigned
     * after connect() is called, which is before onConnected can run.
     */
    private void buildGoogleApiClient() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(RoadBlockActivity.this);
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);
        mGoogleApiClient = new GoogleApiClient.Builder(RoadBlockActivity.this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // The request asks for high accuracy every 10 s, at most every 5 s, but
                        // the location callback removes updates after its first result.
                        mLocationRequest = new LocationRequest();
                        mLocationRequest.setInterval(10000);
                        mLocationRequest.setFastestInterval(5000);
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

                        builder.addLocationRequest(mLocationRequest);
                        builder.setAlwaysShow(true);
                        LocationSettingsRequest mLocationSettingsRequest = builder.build();

                        // When settings are satisfied, updates start; when they need a user
                        // change, the system resolution dialog is shown under request code 214,
                        // and other failures are ignored.
                        mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(locationSettingsResponse -> requestLocationUpdate()).addOnFailureListener(e -> {
                            int statusCode = ((ApiException) e).getStatusCode();
                            if (LocationSettingsStatusCodes.RESOLUTION_REQUIRED == statusCode) {
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(RoadBlockActivity.this, 214);
                                } catch (Exception sie) {
                                }
                            }
                        }).addOnCanceledListener(() -> {
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // After a suspension, the same client is connected again.
                        connectGoogleClient();
                    }
                })
                .addOnConnectionFailedListener(connectionResult -> {
                    // Ends this attempt; the location button or the next resume tries again.
                    imageViewCurrentLocation.setAnimation(null);
                    mFusedLocationClient = null;
                })
                .addApi(LocationServices.API)
                .build();

        connectGoogleClient();
        // Must be assigned before requestLocationUpdate runs, which happens only after the
        // settings check succeeds.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // The most recent location in the batch.
                Location location = locationResult.getLastLocation();
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                showLocation(latLng);

                imageViewCurrentLocation.setAnimation(null);
                if (show_message) {
                    show_message = false;
                    Utility.show(RoadBlockActivity.this, "Location Refreshed");
                }

                // Only one fix is taken: updates are removed and the client nulled, which lets the
                // location button start a new fetch.
                if (mFusedLocationClient != null) {
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    mFusedLocationClient = null;
                }
            }
        };
    }

    private void requestLocationUpdate() {
        if (mFusedLocationClient != null) {
            // Callbacks are delivered on the looper of the calling thread; this is called from the
            // settings success listener, which runs on the main thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    @Override
    protected void onPause() {
        // Stops any pending fix and nulls the client; onResume builds fresh clients and fetches
        // again.
        mapView.onPause();
        super.onPause();
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mFusedLocationClient = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Each return to the screen takes one new fix without the toast, since show_message is not
        // set here.
        buildGoogleApiClient();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void showLocation(LatLng latLng) {
        if (googleMap != null && latLng != null) {
            if (placeMarker != null)
                placeMarker.remove();

            // The current-location icon is scaled to 100 by 100 pixels before it is used as the
            // marker icon.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.current_location);
            bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
            placeMarker = googleMap.addMarker(new MarkerOptions().position(latLng).title("Current Place").icon(markerIcon));
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Zooms to the current spot only while the route is incomplete, so it does not
            // override the bounds fitted by showRoad.
            if (fromMarker == null || toMarker == null)
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f), 2000, null);
        }

        // Cleared before the lookup starts, so an earlier address is not kept if the lookup finds
        // nothing or fails.
        address = "";
        // The geocoder can wait on the network, so it runs off the main thread and the results
        // are shown back on it.
        new Thread(() -> {
            if (latLng != null) {
                try {
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    // The geocoder may find no address for the position
                    if (addresses != null && !addresses.isEmpty()) {
                        String subLocality = addresses.get(0).getSubLocality();
                        String cityName = addresses.get(0).getLocality();
                        String stateName = addresses.get(0).getAddressLine(0);

                        // Missing parts are concatenated as the text "null" and then stripped; for
                        // example sub-locality null, city "Alpha" and line "1 Main St, Alpha" give
                        // "null Alpha 1 Main St, Alpha", which becomes "Alpha 1 Main St, Alpha".
                        address = subLocality;
                        address += " " + cityName;
                        address += " " + stateName;

                        address = address.replace("null", "").trim();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            runOnUiThread(() -> {
                if (spinnerManagerDistrict != null) {
                    SpinnerItem spinnerItem = null;
                    // Case-insensitive substring match of each district name against the address;
                    // when several match, the last one in the list wins.
                    for (SpinnerItem item : spinnerManagerDistrict.getSpinnerItems()) {
                        if (address.toLowerCase().contains(item.getValue().toLowerCase()))
                            spinnerItem = item;
                    }

                    if (spinnerItem != null)
                        set(spinnerManagerDistrict.getRequestCode(), spinnerItem);
                }

                // Shows the address when one was found, otherwise the coordinates, and "Location
                // is null." when there was no position.
                textViewLocation.setText(address.equals("") ? latLng == null ? "Location is null." : "Lat:" + latLng.latitude + " Long:" + latLng.longitude : address);
            });
        }).start();
    }
}
