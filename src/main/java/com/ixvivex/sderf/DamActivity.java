/*
 * Collects a dam observation and posts it to the server. The user picks a dam, a danger-mark level
 * from a radio group and a number of opened gates, then picks meters from up to two follow-up
 * spinners that appear only when needed. A device location must be fetched before submitting. Each
 * spinner choice is kept as the tag of its LinearLayout and read back on submit. Picker results
 * arrive through onActivityResult and are routed by set using the inner codes 1, 2 and 3 that the
 * SpinnerManager instances are given. The location flow builds a Google API client, checks
 * settings, takes the first fix, draws it on the map, reverse-geocodes it into address and then
 * stops updates.
 */
package com.ixvivex.sderf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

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
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SpinnerManager;
import com.ixvivex.sderf.core.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class DamActivity extends BaseActivity implements ApiListener {
    /**
     * Each layout holds one picker: the chosen SpinnerItem is stored as the layout's tag, and its
     * first child TextView shows the item's value; a null tag means nothing is chosen yet.
     */
    private LinearLayout linearLayoutDam, linearLayoutDLC, linearLayoutNOGC;
    private EditText editTextNOG;
    private TextView textViewDLC, textViewNOGC;
    /**
     * Danger-mark level read from the checked radio button's tag; 0 means no choice yet, and 3 is
     * the only value that makes the meters-below spinner required.
     */
    private int dl;

    private GoogleMap googleMap;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private Geocoder geocoder;
    /**
     * Non-null only while a location fetch is under way; the icon tap checks it to avoid starting
     * a second fetch, and it is set back to null when a fix arrives, on pause or when the
     * connection fails.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Last location fix; null until one arrives and reset to null on an icon tap, so a submit is
     * refused until the new fix comes in.
     */
    private LatLng latLng;
    private ImageView imageViewCurrentLocation;
    private TextView textViewLocation;
    /**
     * Set only by an icon tap, so only the fix that answers a tap shows the refreshed message; a
     * fetch started by onResume stays silent unless a tap left this set.
     */
    private boolean show_message;
    /**
     * Place text sent as "place"; set to empty before each lookup and filled in by the geocoding
     * thread, so it can still be empty at submit time.
     */
    private String address;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dam);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.dam_observation_post_mix);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        geocoder = new Geocoder(this, Locale.getDefault());

        linearLayoutDam = findViewById(R.id.linearLayoutDam);
        // Restores a dam chosen in an earlier session through the same set path a fresh pick uses,
        // which also writes it back to preferences.
        if (sharedPreferences.contains("dam"))
            set(1, new SpinnerItem(sharedPreferences.getString("dam_id", ""), sharedPreferences.getString("dam", "")));

        linearLayoutDLC = findViewById(R.id.linearLayoutDLC);
        editTextNOG = findViewById(R.id.editTextNOG);
        linearLayoutNOGC = findViewById(R.id.linearLayoutNOGC);
        textViewDLC = findViewById(R.id.textViewDLC);
        textViewNOGC = findViewById(R.id.textViewNOGC);
        RadioGroup radioGroup = findViewById(R.id.radioGroupDL);

        // Start with no level chosen and both follow-up spinners hidden; the listeners below
        // reveal them.
        dl = 0;
        textViewDLC.setVisibility(View.GONE);
        linearLayoutDLC.setVisibility(View.GONE);
        textViewNOGC.setVisibility(View.GONE);
        linearLayoutNOGC.setVisibility(View.GONE);

        editTextNOG.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any positive count shows the gate-meters spinner; zero, negative, empty or
                // non-numeric text hides it, the last two through the parse exception. For example
                // "2" shows it, "" and "abc" hide it.
                try {
                    if (Integer.parseInt(editTextNOG.getText().toString()) > 0) {
                        textViewNOGC.setVisibility(View.VISIBLE);
                        linearLayoutNOGC.setVisibility(View.VISIBLE);
                    } else {
                        textViewNOGC.setVisibility(View.GONE);
                        linearLayoutNOGC.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    textViewNOGC.setVisibility(View.GONE);
                    linearLayoutNOGC.setVisibility(View.GONE);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // checkedId is -1 when the selection is cleared, and dl then keeps its previous value.
            // Each radio button's tag must parse as an int, since it becomes the level sent as
            // dangerlabel.
            if (checkedId != -1) {
                dl = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
                if (dl == 3) {
                    textViewDLC.setVisibility(View.VISIBLE);
                    linearLayoutDLC.setVisibility(View.VISIBLE);
                } else {
                    textViewDLC.setVisibility(View.GONE);
                    linearLayoutDLC.setVisibility(View.GONE);
                }
            }
        });

        mapView = findViewById(R.id.mapView);
        imageViewCurrentLocation = findViewById(R.id.imageViewCurrentLocation);
        textViewLocation = findViewById(R.id.textViewLocation);

        mapView.setVisibility(View.VISIBLE);
        // The MapView gets the activity lifecycle by hand: onCreate and onResume here, the rest in
        // onResume, onPause and onDestroy. Without them the map never renders.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // googleMap stays null until this callback runs; showLocation skips the marker and camera
        // move while it is null.
        mapView.getMapAsync(mMap -> googleMap = mMap);

        imageViewCurrentLocation.setVisibility(View.VISIBLE);
        imageViewCurrentLocation.setOnClickListener(v -> {
            // A tap while a fetch is already running (fused client still set) does nothing.
            if (mFusedLocationClient == null) {
                show_message = true;
                textViewLocation.setText("");
                latLng = null;
                // Spins the icon half a turn per second around its centre, repeating until a fix
                // or a connection failure clears the animation.
                RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setRepeatMode(0);
                imageViewCurrentLocation.startAnimation(rotate);
                buildGoogleApiClient();
            }
        });

        // The same six options serve both follow-up spinners; the keys "1" to "6" are what is
        // sent, with "6" labelled as more than five meters.
        List<SpinnerItem> items = new ArrayList<>();
        items.add(new SpinnerItem("1", "1 Meter"));
        items.add(new SpinnerItem("2", "2 Meter"));
        items.add(new SpinnerItem("3", "3 Meter"));
        items.add(new SpinnerItem("4", "4 Meter"));
        items.add(new SpinnerItem("5", "5 Meter"));
        items.add(new SpinnerItem("6", "Greater Than 5 Meter"));
        // Codes 2 and 3 here, and 1 for the dam list below, are the cases set handles when a
        // choice comes back.
        new SpinnerManager(linearLayoutDLC, 2, this, items);
        new SpinnerManager(linearLayoutNOGC, 3, this, items);

        // Checks run in a fixed order and stop at the first failure with a message: dam, level,
        // meters below (only when the level is 3), gate meters (only when more than zero gates are
        // opened), then location.
        findViewById(R.id.buttonSubmit).setOnClickListener(v -> {
            if (linearLayoutDam.getTag() == null) {
                Utility.show(this, Utility.select(this, R.string.dam));
                return;
            }
            String dam_id = ((SpinnerItem) linearLayoutDam.getTag()).getKeyString();
            if (dl == 0) {
                Utility.show(this, Utility.select(this, R.string.water_level_at_danger_mark));
                return;
            }
            // A missing or non-numeric gate count is sent as 0 instead of blocking the submit.
            int no_of_gates_opened = 0;
            try {
                no_of_gates_opened = Integer.parseInt(editTextNOG.getText().toString());
            } catch (Exception e) {
            }
            if (linearLayoutDLC.getTag() == null && dl == 3) {
                Utility.show(this, Utility.select(this, R.string.how_many_meters_down));
                return;
            }
            // When the spinner is not required or nothing is chosen, "0" is sent.
            String meters_below_danger = linearLayoutDLC.getTag() == null || dl != 3 ? "0" : ((SpinnerItem) linearLayoutDLC.getTag()).getKeyString();
            if (linearLayoutNOGC.getTag() == null && no_of_gates_opened > 0) {
                Utility.show(this, Utility.select(this, R.string.how_many_meters_has_gate_been_opened));
                return;
            }
            // For example, a count of "3" with a pick of key "2" sends gatecount "2"; a count of
            // "0" sends "0" even if an earlier pick is still in the tag.
            String meters_gate_opened = linearLayoutNOGC.getTag() == null || no_of_gates_opened <= 0 ? "0" : ((SpinnerItem) linearLayoutNOGC.getTag()).getKeyString();
            if (latLng == null) {
                Utility.show(this, Utility.check(this, R.string.location));
                return;
            }
            // The keys are the names the server reads; address can still be empty if geocoding
            // found nothing or has not finished.
            Data data = new Data();
            data.put("place", address);
            data.put("dam_id", dam_id);
            data.put("noofgateopen", no_of_gates_opened);
            data.put("gatecount", meters_gate_opened);
            data.put("dangerlabelcount", meters_below_danger);
            data.put("dangerlabel", dl);
            data.put("latitude", latLng.latitude);
            data.put("longitude", latLng.longitude);

            // Request code 1 is the one case onResponse handles.
            new ApiCaller(this, 1, data.toString(), getString(R.string.please_wait))
                    .start("insertDamOpeningDtls");
        });
        // The dam list loads asynchronously; its picker is built with code 1 only once the list
        // arrives.
        Utility.fillDam(this, (list, code) -> new SpinnerManager(linearLayoutDam, 1, DamActivity.this, list));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Expects a JSON object with a boolean success and a message. On success the dialog's OK
        // button closes the activity; otherwise only the message is shown, and malformed JSON or a
        // missing key goes to the exception branch.
        if (requestCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success"))
                    Utility.show(this, "Successfully saved", jsonObject.getString("message"), "OK", v -> finish(), false);
                else
                    Utility.show(this, jsonObject.getString("message"));
            } catch (Exception e) {
                Utility.show(this, e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 carries a picker result whose requestCode extra names the layout; a missing
        // extra defaults to 0, which set ignores, and a cancelled or empty result changes nothing.
        if (requestCode == 100) {
            if (data == null || resultCode != RESULT_OK) return;
            set(data.getIntExtra("requestCode", 0), (SpinnerItem) data.getSerializableExtra("spinnerItem"));
        }
    }

    /**
     * Shows the item's value in the layout's first child and keeps the item as its tag. Only the
     * dam choice is saved to preferences and survives a restart; the two meter choices do not.
     */
    private void set(int requestCode, SpinnerItem item) {
        if (requestCode == 1) {
            ((TextView) linearLayoutDam.getChildAt(0)).setText(item.getValue());
            linearLayoutDam.setTag(item);
            sharedPreferences.edit().putString("dam_id", item.getKeyString()).apply();
            sharedPreferences.edit().putString("dam", item.getValue()).apply();
        } else if (requestCode == 2) {
            ((TextView) linearLayoutDLC.getChildAt(0)).setText(item.getValue());
            linearLayoutDLC.setTag(item);
        } else if (requestCode == 3) {
            ((TextView) linearLayoutNOGC.getChildAt(0)).setText(item.getValue());
            linearLayoutNOGC.setTag(item);
        }
    }

    /**
     * Connects only when Play services report SUCCESS; otherwise no connection is made and no
     * location request follows.
     */
    private void connectGoogleClient() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Creates a new fused client, settings client and API client on every call, disconnecting the
     * previous API client. That happens on onResume and on icon taps.
     */
    private void buildGoogleApiClient() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);
        mGoogleApiClient = (new GoogleApiClient.Builder(this))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle arg0) {
                        // High accuracy, every 10 s and no faster than every 5 s; only the first
                        // result is used, because the callback removes the updates.
                        mLocationRequest = new LocationRequest();
                        mLocationRequest.setInterval(10000L);
                        mLocationRequest.setFastestInterval(5000L);
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                        builder.addLocationRequest(mLocationRequest);
                        // setAlwaysShow asks the settings check to offer the dialog that turns
                        // location on when it is off.
                        builder.setAlwaysShow(true);
                        LocationSettingsRequest mLocationSettingsRequest = builder.build();
                        // If the settings already satisfy the request, updates start. If the user
                        // must change them, the system dialog is launched with request code 214;
                        // other failures are dropped.
                        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                                .addOnSuccessListener(locationSettingsResponse -> {
                                    requestLocationUpdate();
                                })
                                .addOnFailureListener(e -> {
                                    int statusCode = ((ApiException) e).getStatusCode();
                                    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                        try {
                                            ResolvableApiException rae = (ResolvableApiException) e;
                                            rae.startResolutionForResult(DamActivity.this, 214);
                                        } catch (Exception ignore) {
                                        }
                                    }
                                })
                                .addOnCanceledListener(() -> {

                                });
                    }

                    @Override
                    public void onConnectionSuspended(int result) {
                        // A suspended connection is retried through the same Play-services check.
                        connectGoogleClient();
                    }
                })
                .addOnConnectionFailedListener(connectionResult -> {
                    // Ends this attempt; the location icon or the next resume tries again.
                    imageViewCurrentLocation.setAnimation(null);
                    mFusedLocationClient = null;
                })
                .addApi(LocationServices.API)
                .build();

        connectGoogleClient();

        // requestLocationUpdate, reached from onConnected, hands this callback to the fused
        // client.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Takes the newest fix in the batch, shows and geocodes it and stops the spinner,
                // then removes the updates and clears the client so the next tap can start a new
                // fetch.
                Location location = locationResult.getLastLocation();
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                showLocation();
                imageViewCurrentLocation.setAnimation(null);
                if (show_message) {
                    show_message = false;
                    Utility.show(DamActivity.this, "Location Refreshed");
                }
                if (mFusedLocationClient != null) {
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    mFusedLocationClient = null;
                }
            }
        };
    }

    private void requestLocationUpdate() {
        if (mFusedLocationClient != null) {
            // Does nothing if a fix, onPause or a connection failure has already cleared the
            // client. Task success listeners run on the main thread, so the main looper delivers
            // the updates.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    @Override
    protected void onPause() {
        // Stops any pending request so no fix arrives while paused; the API client stays connected
        // until the next build disconnects it.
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
        // Each resume starts a fresh location fetch with a new client.
        buildGoogleApiClient();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Redraws the map with a single marker at latLng, zooming to level 17 over 2 seconds, then
     * resolves the label text off the main thread.
     */
    private void showLocation() {
        if (googleMap != null && latLng != null) {
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(latLng).title("Current Place"));
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17), 2000, null);
        }
        // Reset first, so a failed lookup shows coordinates instead of the previous place.
        address = "";
        // The geocoder can wait on the network, so it runs off the main thread and the label is
        // set back on it.
        new Thread(() -> {
            try {
                if (latLng != null) {
                    List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addressList != null && !addressList.isEmpty()) {
                        // Joins sub-locality, locality and the first address line. A null part
                        // becomes the text "null" when concatenated and is stripped, so null + "
                        // Town" + " 12 Road" gives "null Town 12 Road", then "Town 12 Road".
                        address = addressList.get(0).getSubLocality();
                        address += " " + addressList.get(0).getLocality();
                        address += " " + addressList.get(0).getAddressLine(0);
                        address = address.replace("null", "").trim();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The label prefers the address, then coordinates, then a null notice; for example, an
            // empty address at 12.5, 77.1 shows "Lat:12.5 Long:77.1".
            runOnUiThread(() -> textViewLocation.setText(!address.equals("") ? address : (latLng == null) ? "Location is null." : "Lat:" + latLng.latitude + " Long:" + latLng.longitude));
        }).start();
    }
}
