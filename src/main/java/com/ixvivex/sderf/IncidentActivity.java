/*
 * Runs an incident reporting screen that switches between a list of reported incidents and an
 * entry form within one activity. The list is filled by Utility.incidentInfo into an
 * IncidentAdapter, whose row actions open a status dialog or other screens. The form collects the
 * district, the tehsil or town, the village, the incident type, the level, the affected count, the
 * time, the details, up to two photos and a map location, then posts them with request code 6,
 * whose reply arrives in onResponse. Each cascade choice is kept as the tag of its selector
 * layout, written by set and cleared by getNext and clearForm. Location fixes come from a fused
 * client built by buildGoogleApiClient, and each fix runs showLocation, which reverse-geocodes the
 * point and may pick the district. The extras global_key, global_key1 and back hold the page, the
 * type and the back behaviour, so recreate restarts on the same view.
 */
package com.ixvivex.sderf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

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
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.MainSpinnerAdapter;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SpinnerListener;
import com.ixvivex.sderf.core.SpinnerManager;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Implements ApiListener so the incident insert, started with this activity and request code 6,
 * reports back to onResponse. The status update uses its own listener instead.
 */
public class IncidentActivity extends BaseActivity implements ApiListener {

    /**
     * Community type read from global_key1, defaulting to 1. Type 1 uses a tehsil and a village,
     * and any other value uses a town and hides the village. It also indexes the type radio group
     * as type - 1, so the value needs a matching button.
     */
    private int type;
    /**
     * 2 while the form is shown and 1 while the list is shown. showForm and showList copy it into
     * the global_key extra, so a restart through recreate reopens the same page.
     */
    int pageType;
    private ScrollView scrollView;
    private CardView cardViewButton;
    private TextView textViewVillageHead, textViewTehsilHead;
    private ImageView imageViewButton;
    private ImageView imageViewPhoto, imageViewPhoto1;
    private TextView textViewButton;
    private LinearLayout linearLayoutDistrict, linearLayoutTehsil, linearLayoutVillage, linearLayoutIncidentType, linearLayoutLevel;
    private EditText editTextTime, editTextLandmark, editTextIncident, editTextNOAP;
    private Geocoder geocoder;
    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * Chosen incident location, from a fix or a map tap. It is null until one arrives, and submit
     * refuses to send while it is null.
     */
    private LatLng latLng;
    /**
     * Rebuilt from scratch on every showLocation call and sent as both location_incident and
     * incident_address.
     */
    private String address = "";
    /**
     * Overwritten only when the geocoder returns a six-character postal code, so a later lookup
     * without one keeps the earlier value.
     */
    private String pinCode = "";
    private LocationCallback mLocationCallback;
    /**
     * Non-null only while a location request is pending. The callback and onPause set it back to
     * null, and the current-location button acts only when it is null.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private ImageView imageViewCurrentLocation;
    private TextView textViewLocation;
    /**
     * Set by the current-location button so that the next fix shows a one-time "Location
     * Refreshed" message. Fixes started in other ways stay silent.
     */
    private boolean show_message;
    private ListView listView;
    private ProgressBar progressBar;
    private LinearLayout linearLayoutList;
    private IncidentAdapter incidentAdapter;

    /**
     * Reads the type and page extras, builds the list adapter and the form handlers, starts the
     * map, chooses the page to show, and then loads the district, incident type and level lists
     * asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("global_key1", 1);
        pageType = getIntent().getIntExtra("global_key", 0);
        // The urban theme is applied only when type 2 opens directly on the form. setTheme has to
        // run before setContentView to take effect.
        if (type == 2 && pageType == 2) {
            setTheme(R.style.AppTheme_Urban);
        }
        setContentView(R.layout.activity_incident);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        scrollView = findViewById(R.id.scrollView);
        linearLayoutList = findViewById(R.id.linearLayoutList);
        listView = findViewById(R.id.listView);
        // The empty-text view is shown whenever the adapter holds no rows, including while the
        // first load is still running.
        listView.setEmptyView(findViewById(R.id.textViewEmpty));
        cardViewButton = findViewById(R.id.cardViewButton);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        Login login = SqLite.instance(this).getLogin();
        String designationId = login.getDesignationId();
        // Only these designation ids get the status action on list rows. The comparison calls
        // equals on designationId, so a login with a null designation id throws here.
        boolean isPlatoonAndAbove = designationId.equals("32") || designationId.equals("33") || designationId.equals("34") ||
                designationId.equals("35") || designationId.equals("36") || designationId.equals("37") ||
                designationId.equals("38") || designationId.equals("39");
        // Subclasses the adapter to supply the row actions. Report, weather and road-block each
        // open their screen with the incident as the global_key extra.
        incidentAdapter = new IncidentAdapter(this, isPlatoonAndAbove) {
            @Override
            protected void onStatus(Incident incident) {
                // Builds a status dialog that shows the incident's current flag and status name
                // and offers the four status keys "1" to "4" after a blank "select" entry.
                AlertDialog.Builder builder = new AlertDialog.Builder(IncidentActivity.this);
                View dialogView = LayoutInflater.from(IncidentActivity.this).inflate(R.layout.dialog_status, new FrameLayout(IncidentActivity.this), false);
                AppCompatSpinner spinner = dialogView.findViewById(R.id.appCompatSpinner);
                ImageView imageViewFlag = dialogView.findViewById(R.id.imageViewFlag);
                TextView textViewCurrentStatus = dialogView.findViewById(R.id.textViewCurrentStatus);
                ImageView imageViewCurrentFlag = dialogView.findViewById(R.id.imageViewCurrentFlag);
                imageViewCurrentFlag.setImageResource(incident.getImage());
                textViewCurrentStatus.setText(incident.getStatusName());
                MainSpinnerAdapter mainSpinnerAdapter = new MainSpinnerAdapter(IncidentActivity.this, Color.BLACK);
                // The blank key marks "nothing chosen". The flag preview hides for it, and submit
                // rejects it.
                mainSpinnerAdapter.add(new SpinnerItem("", getString(R.string.select)));
                mainSpinnerAdapter.add(new SpinnerItem("1", "Incident Reported"));
                mainSpinnerAdapter.add(new SpinnerItem("2", "Moving for Operation"));
                mainSpinnerAdapter.add(new SpinnerItem("3", "In Progress"));
                mainSpinnerAdapter.add(new SpinnerItem("4", "Completed"));
                spinner.setAdapter(mainSpinnerAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Maps the chosen key to a preview flag: "1" shows flag4, "2" shows flag3,
                        // "3" shows flag2, and any other non-blank key, which here is only "4",
                        // shows flag1.
                        SpinnerItem spinnerItem = mainSpinnerAdapter.getItem(position);
                        String value = Objects.requireNonNull(spinnerItem).getKeyString();
                        if (value.equals("")) {
                            imageViewFlag.setVisibility(View.GONE);
                        } else {
                            imageViewFlag.setVisibility(View.VISIBLE);
                            imageViewFlag.setImageResource(value.equals("1") ? R.drawable.flag4 : value.equals("2") ? R.drawable.flag3 :
                                    value.equals("3") ? R.drawable.flag2 : R.drawable.flag1);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // The positive button gets a null listener here and a real one after show, because
                // a dialog button set through the builder always dismisses. Attaching the handler
                // later lets a failed check keep the dialog open.
                builder.setNegativeButton(R.string.close, (dialogInterface, i) -> dialogInterface.dismiss())
                        .setPositiveButton(R.string.submit, null).setView(dialogView).setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // getButton returns the button only after show, so this must follow
                // alertDialog.show().
                alertDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    SpinnerItem spinnerItem = (SpinnerItem) spinner.getSelectedItem();
                    String value = spinnerItem.getKeyString();
                    if (value.equals("")) {
                        Utility.show(IncidentActivity.this, Utility.check(IncidentActivity.this, R.string.status));
                        return;
                    }
                    // The request carries only the incident id as sid and the new status key.
                    Data data = new Data();
                    data.put("sid", incident.getId());
                    data.put("status", value);
                    // On success the incident's status is changed in place and the rows are
                    // redrawn, so no list reload is needed. The server message is shown whether or
                    // not it succeeded, and a reply that is not JSON shows the exception.
                    ApiListener apiListener = (result, requestCode) -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                incident.setStatus(value);
                                notifyDataSetChanged();
                                alertDialog.dismiss();
                            }
                            Utility.show(IncidentActivity.this, jsonObject.getString("message"));
                        } catch (Exception e) {
                            Utility.show(IncidentActivity.this, e);
                        }
                    };
                    // Uses request code 1 with its own listener, so onResponse, which handles only
                    // code 6, never sees this reply.
                    new ApiCaller(IncidentActivity.this, apiListener, 1, data.toString(), getString(R.string.please_wait)).start("updateIncidentStatus");
                });
            }

            // Row taps have no action.
            @Override
            protected void onClick(Incident incident) {

            }

            @Override
            protected void onReport(Incident incident) {
                // Each of the three navigation actions passes the incident as the global_key extra
                // and fades between screens.
                Intent intent = new Intent(IncidentActivity.this, ReportActivity.class);
                intent.putExtra("global_key", incident);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            protected void onWeather(Incident incident) {
                Intent intent = new Intent(IncidentActivity.this, WeatherListActivity.class);
                intent.putExtra("global_key", incident);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            protected void onRoadBlock(Incident incident) {
                Intent intent = new Intent(IncidentActivity.this, RoadBlockListActivity.class);
                intent.putExtra("global_key", incident);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };
        listView.setAdapter(incidentAdapter);
        editTextNOAP = findViewById(R.id.editTextNOAP);
        // Typing the affected count picks the level automatically through setLevel.
        editTextNOAP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or non-numeric text makes parseInt throw, and the exception is ignored, so
                // the level stays as it was. For example, "12" calls setLevel(12), which selects
                // the item at index 1.
                try {
                    int number = Integer.parseInt(editTextNOAP.getText().toString());
                    setLevel(number);
                } catch (Exception ignored) {
                }
            }
        });
        editTextLandmark = findViewById(R.id.editTextLandmark);
        editTextIncident = findViewById(R.id.editTextIncident);
        editTextTime = findViewById(R.id.editTextTime);
        // Submit reads this field's tag, not its text, and refuses a null tag, so the time helpers
        // decide what is sent.
        Utility.setCurrentTime(editTextTime);
        // Opens the date and time picker. The completion callback is empty, so any change reaches
        // submit only through the field itself.
        editTextTime.setOnClickListener(view -> Utility.setDateAndTime(editTextTime, view1 -> {
        }));
        // The button tag selects the action. Tag 1, set by showList, opens a fresh form, and tag
        // 2, set by showForm, validates and submits it.
        cardViewButton.setOnClickListener(view -> {
            int tag = (int) view.getTag();
            if (tag == 1) {
                // showForm runs before clearForm, so it still sees the previous district tag and
                // refetches that district's tehsils before every tag is cleared. A new location
                // client is then built in place of the one showForm started.
                showForm();
                clearForm();
                buildGoogleApiClient();
            } else {
                // tehsil_code and town_code start empty because only one of them is sent,
                // depending on the type.
                String district_code, tehsil_code = "", village_code, incident_code, level_code, town_code = "", no_of_person, time, details;
                // Checks run in this order: district, incident type, level, affected count, time,
                // details and location. The first one that fails shows a message and stops, while
                // the tehsil, town and village may stay empty.
                if (linearLayoutDistrict.getTag() == null) {
                    Utility.show(IncidentActivity.this, Utility.select(IncidentActivity.this, R.string.district));
                    return;
                } else {
                    district_code = ((SpinnerItem) (linearLayoutDistrict.getTag())).getKeyString();
                }
                // The one tehsil selector feeds teh_cd when the type is 1 and townid otherwise.
                // The other key is sent empty.
                if (linearLayoutTehsil.getTag() == null) {
                    tehsil_code = town_code = "";
                } else if (type == 1) {
                    tehsil_code = ((SpinnerItem) (linearLayoutTehsil.getTag())).getKeyString();
                    town_code = "";
                } else {
                    town_code = ((SpinnerItem) (linearLayoutTehsil.getTag())).getKeyString();
                    tehsil_code = "";
                }
                if (linearLayoutVillage.getTag() == null) {
                    village_code = "";
                } else {
                    village_code = ((SpinnerItem) (linearLayoutVillage.getTag())).getKeyString();
                }
                if (linearLayoutIncidentType.getTag() == null) {
                    Utility.show(IncidentActivity.this, Utility.select(IncidentActivity.this, R.string.incident_type));
                    return;
                } else {
                    incident_code = ((SpinnerItem) (linearLayoutIncidentType.getTag())).getKeyString();
                }
                if (linearLayoutLevel.getTag() == null) {
                    Utility.show(IncidentActivity.this, Utility.select(IncidentActivity.this, R.string.level));
                    return;
                } else {
                    level_code = ((SpinnerItem) (linearLayoutLevel.getTag())).getKeyString();
                }
                no_of_person = editTextNOAP.getText().toString().trim();
                if (no_of_person.isEmpty()) {
                    Utility.show(IncidentActivity.this, Utility.check(IncidentActivity.this, R.string.number_of_affected_person));
                    return;
                }
                if (editTextTime.getTag() == null) {
                    Utility.show(IncidentActivity.this, Utility.select(IncidentActivity.this, R.string.incident_time));
                    return;
                } else {
                    time = editTextTime.getTag().toString().trim();
                }
                details = editTextIncident.getText().toString().trim();
                if (details.isEmpty()) {
                    Utility.show(IncidentActivity.this, Utility.check(IncidentActivity.this, R.string.incident_detail));
                    return;
                }
                // With no location yet, a new client is started before the warning, so a later
                // submit can succeed once a fix arrives.
                if (latLng == null) {
                    buildGoogleApiClient();
                    Utility.show(IncidentActivity.this, Utility.check(IncidentActivity.this, R.string.location));
                    return;
                }
                String landmark = editTextLandmark.getText().toString();
                String image_text = "";
                // A photo is sent only while its view is visible and its tag is set. The tag holds
                // the base64 text written by the picker callbacks.
                if (imageViewPhoto.getTag() != null && imageViewPhoto.getVisibility() == View.VISIBLE) {
                    image_text = imageViewPhoto.getTag().toString();
                }
                String image_text1 = "";
                if (imageViewPhoto1.getTag() != null && imageViewPhoto1.getVisibility() == View.VISIBLE) {
                    image_text1 = imageViewPhoto1.getTag().toString();
                }
                // The address is sent under two keys, the community type is the current type, and
                // label_id is the level key.
                Data data = new Data();
                data.put("dist_cd", district_code);
                data.put("teh_cd", tehsil_code);
                data.put("village_cd", village_code);
                data.put("location_incident", address);
                data.put("incident_address", address);
                data.put("landmark", landmark);
                data.put("pincode", pinCode);
                data.put("incident_type", incident_code);
                data.put("incident_detail", details);
                data.put("incident_datetime", time);
                data.put("latitude", latLng.latitude);
                data.put("longitude", latLng.longitude);
                data.put("community_type", type);
                data.put("townid", town_code);
                data.put("label_id", level_code);
                data.put("no_of_affected_person", no_of_person);
                data.put("incidentimage", image_text);
                data.put("incidentimage2", image_text1);
                // Request code 6 is the one onResponse handles. On success it returns to the list.
                ApiCaller apiCaller = new ApiCaller(IncidentActivity.this, 6, data.toString(), getString(R.string.please_wait));
                apiCaller.start("insertIncidentInfoCopy");
            }
        });
        imageViewButton = findViewById(R.id.imageViewButton);
        textViewButton = findViewById(R.id.textViewButton);
        linearLayoutDistrict = findViewById(R.id.linearLayoutDistrict);
        linearLayoutTehsil = findViewById(R.id.linearLayoutTehsil);
        linearLayoutVillage = findViewById(R.id.linearLayoutVillage);
        linearLayoutIncidentType = findViewById(R.id.linearLayoutIncidentType);
        linearLayoutLevel = findViewById(R.id.linearLayoutLevel);
        textViewVillageHead = findViewById(R.id.textViewVillageHead);
        textViewTehsilHead = findViewById(R.id.textViewTehsilHead);
        // Uses the device's default locale, so the address text, and the district-name matching in
        // showLocation, follow that language.
        geocoder = new Geocoder(IncidentActivity.this, Locale.getDefault());
        TextView textViewVersion, textViewNameMobile, textViewDesignation;
        textViewVersion = findViewById(R.id.textViewVersion);
        textViewNameMobile = findViewById(R.id.textViewNameMobile);
        textViewDesignation = findViewById(R.id.textViewDesignation);
        textViewVersion.setText(String.format("(Version - %s)", BuildConfig.VERSION_NAME));
        // A missing mobile number may arrive as the text "null" as well as a real null. Both show
        // only the name.
        if (login.getMobile() == null || login.getMobile().equalsIgnoreCase("null")) {
            textViewNameMobile.setText(login.getName());
        } else {
            textViewNameMobile.setText(String.format("%s [%s]", login.getName(), login.getMobile()));
        }
        textViewDesignation.setText(login.getDesignation());
        // Speech results add the first recognised phrase after the current details with a space
        // between them. For example, "fire" plus "near market" gives "fire near market". On empty
        // details the leading space remains until submit trims it.
        ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && (result.getData() != null)) {
                Intent data = result.getData();
                ArrayList<String> result_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                editTextIncident.setText(String.format("%s %s", editTextIncident.getText().toString().trim(), result_text != null ? result_text.get(0) : ""));
            }
        });
        TextView textViewImage = findViewById(R.id.textViewImage);
        imageViewPhoto = findViewById(R.id.imageViewPhoto);
        imageViewPhoto.setVisibility(View.GONE);
        imageViewPhoto.setTag(null);
        // A gallery pick is decoded, resized, shown and stored as base64 in the view's tag.
        // Cancelling or a read error hides the view and clears the tag, so any earlier photo is
        // dropped too.
        ActivityResultLauncher<Intent> activityGalleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && (result.getData() != null)) {
                Intent data = result.getData();
                // try-with-resources closes the content stream even when decoding fails.
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    bitmap = Utility.getResizedBitmap(bitmap);
                    imageViewPhoto.setVisibility(View.VISIBLE);
                    imageViewPhoto.setImageBitmap(bitmap);
                    imageViewPhoto.setTag(Utility.base64(bitmap));
                } catch (IOException e) {
                    Utility.show(IncidentActivity.this, e);
                    imageViewPhoto.setVisibility(View.GONE);
                    imageViewPhoto.setTag(null);
                }
            } else {
                Utility.show(IncidentActivity.this, Utility.select(IncidentActivity.this, R.string.photo));
                imageViewPhoto.setVisibility(View.GONE);
                imageViewPhoto.setTag(null);
            }
        });
        // Decodes the file that photoFile pointed to when the camera was launched, since the
        // camera writes there through EXTRA_OUTPUT. Any exception, or a cancelled capture, clears
        // the first photo.
        ActivityResultLauncher<Intent> activityCameraResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    bitmap = Utility.getResizedBitmap(bitmap);
                    imageViewPhoto.setVisibility(View.VISIBLE);
                    imageViewPhoto.setImageBitmap(bitmap);
                    imageViewPhoto.setTag(Utility.base64(bitmap));
                } catch (Exception e) {
                    Utility.show(IncidentActivity.this, e);
                    imageViewPhoto.setVisibility(View.GONE);
                    imageViewPhoto.setTag(null);
                }
            } else {
                Utility.show(IncidentActivity.this, Utility.select(IncidentActivity.this, R.string.photo));
                imageViewPhoto.setVisibility(View.GONE);
                imageViewPhoto.setTag(null);
            }
        });
        textViewImage.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(Utility.select(this, R.string.type))
                .setMessage(Utility.select(this, R.string.type))
                .setPositiveButton(R.string.take_photo, (dialog, which) -> {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // photoFile must be assigned before launching, because the camera result reads
                    // it back.
                    photoFile = Utility.createImageFile(this);
                    // The authority string has to match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(this, "com.ixvivex.sderf.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    activityCameraResultLauncher.launch(takePictureIntent);
                })
                .setNegativeButton(R.string.gallery, (dialog, which) -> {
                    Intent dataIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    dataIntent.setType("image/*");
                    activityGalleryResultLauncher.launch(dataIntent);
                })
                .show());
        // The second photo repeats the first one's flow with its own launchers, its own file field
        // and imageViewPhoto1, so the two slots never overwrite each other.
        TextView textViewImage1 = findViewById(R.id.textViewImage1);
        imageViewPhoto1 = findViewById(R.id.imageViewPhoto1);
        imageViewPhoto1.setVisibility(View.GONE);
        imageViewPhoto1.setTag(null);
        ActivityResultLauncher<Intent> activityGalleryResultLauncher1 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && (result.getData() != null)) {
                Intent data = result.getData();
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    bitmap = Utility.getResizedBitmap(bitmap);
                    imageViewPhoto1.setVisibility(View.VISIBLE);
                    imageViewPhoto1.setImageBitmap(bitmap);
                    imageViewPhoto1.setTag(Utility.base64(bitmap));
                } catch (IOException e) {
                    Utility.show(IncidentActivity.this, e);
                    imageViewPhoto1.setVisibility(View.GONE);
                    imageViewPhoto1.setTag(null);
                }
            } else {
                Utility.show(IncidentActivity.this, Utility.select(IncidentActivity.this, R.string.photo));
                imageViewPhoto1.setVisibility(View.GONE);
                imageViewPhoto1.setTag(null);
            }
        });
        ActivityResultLauncher<Intent> activityCameraResultLauncher1 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoFile1.getAbsolutePath());
                    bitmap = Utility.getResizedBitmap(bitmap);
                    imageViewPhoto1.setVisibility(View.VISIBLE);
                    imageViewPhoto1.setImageBitmap(bitmap);
                    imageViewPhoto1.setTag(Utility.base64(bitmap));
                } catch (Exception e) {
                    Utility.show(IncidentActivity.this, e);
                    imageViewPhoto1.setVisibility(View.GONE);
                    imageViewPhoto1.setTag(null);
                }
            } else {
                Utility.show(IncidentActivity.this, Utility.select(IncidentActivity.this, R.string.photo));
                imageViewPhoto1.setVisibility(View.GONE);
                imageViewPhoto1.setTag(null);
            }
        });
        textViewImage1.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(Utility.select(this, R.string.type))
                .setMessage(Utility.select(this, R.string.type))
                .setPositiveButton(R.string.take_photo, (dialog, which) -> {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    photoFile1 = Utility.createImageFile(this);
                    Uri photoURI = FileProvider.getUriForFile(this, "com.ixvivex.sderf.fileprovider", photoFile1);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    activityCameraResultLauncher1.launch(takePictureIntent);
                })
                .setNegativeButton(R.string.gallery, (dialog, which) -> {
                    Intent dataIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    dataIntent.setType("image/*");
                    activityGalleryResultLauncher1.launch(dataIntent);
                })
                .show());
        // The radio button that matches the current type starts checked.
        RadioGroup radioGroupType = findViewById(R.id.radioGroupType);
        RadioButton radioButtonType = (RadioButton) radioGroupType.getChildAt(type - 1);
        radioButtonType.setChecked(true);
        // Changing the type stores it in global_key1 and restarts the activity. The page extra
        // stays, so the same page comes back under the new type and theme.
        radioGroupType.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id != -1) {
                RadioButton radioButton = findViewById(id);
                // Each type radio button's tag holds its type number.
                type = Integer.parseInt(radioButton.getTag().toString());
                getIntent().putExtra("global_key1", type);
                recreate();
            }
        });
        // The first language button starts checked, and each button's tag is the language tag
        // given to the recogniser.
        RadioGroup radioGroupLanguage = findViewById(R.id.radioGroupLanguage);
        RadioButton radioButtonLanguage = (RadioButton) radioGroupLanguage.getChildAt(0);
        radioButtonLanguage.setChecked(true);
        findViewById(R.id.cardViewSpeak).setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            RadioButton rb = radioGroupLanguage.findViewById(radioGroupLanguage.getCheckedRadioButtonId());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, rb.getTag().toString());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.need_to_speak));
            try {
                activityResultLauncher.launch(intent);
            } catch (ActivityNotFoundException a) {
                Utility.show(IncidentActivity.this, getString(R.string.sorry_your_device_not_supported));
            }
        });
        mapView = findViewById(R.id.mapView);
        imageViewCurrentLocation = findViewById(R.id.imageViewCurrentLocation);
        textViewLocation = findViewById(R.id.textViewLocation);
        mapView.setVisibility(View.VISIBLE);
        // The map view needs the activity lifecycle forwarded to it. onCreate and onResume are
        // called here, and the overrides below forward onResume, onPause and onDestroy.
        mapView.onCreate(savedInstanceState);
        mapView.onResume(); // needed to get the map to display immediately
        mapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            // Stops the scroll view from taking touches once the map camera starts moving, so
            // dragging the map does not scroll the form.
            this.googleMap.setOnCameraMoveStartedListener(i -> scrollView.requestDisallowInterceptTouchEvent(true));
            this.googleMap.setOnCameraIdleListener(() -> scrollView.requestDisallowInterceptTouchEvent(true));
            // A tap sets the location directly, replacing any GPS fix until the next one arrives.
            this.googleMap.setOnMapClickListener(latLng -> {
                this.latLng = latLng;
                showLocation();
            });
            // Runs once the map is ready, in case a fix arrived earlier and its marker could not
            // be drawn yet.
            showLocation();
        });
        imageViewCurrentLocation.setVisibility(View.VISIBLE);
        // Acts only when no request is pending. It clears the location, spins the icon until the
        // callback clears its animation, and asks for one new fix with a message.
        imageViewCurrentLocation.setOnClickListener(view -> {
            if (mFusedLocationClient == null) {
                show_message = true;
                textViewLocation.setText("");
                latLng = null;
                RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setRepeatMode(0);
                imageViewCurrentLocation.startAnimation(rotate);
                buildGoogleApiClient();
            }
        });
        // pageType 2 opens the form directly. Otherwise the back extra is set, so back from a form
        // opened later returns to this list instead of closing.
        if (pageType == 2) {
            showForm();
        } else {
            getIntent().putExtra("back", true);
            showList();
        }
        // A single district is selected automatically and its tehsils or towns are loaded. The
        // manager uses code 1, which is the district branch of set.
        SpinnerListener spinnerListener = (results, requestCode) -> {
            if (results.size() == 1) {
                ((TextView) linearLayoutDistrict.getChildAt(0)).setText(results.get(0).getValue());
                linearLayoutDistrict.setTag(results.get(0));
                getNext(results.get(0).getKeyString(), 1);
            }
            // Kept so that showLocation can match district names against the geocoded address.
            spinnerManagerDistrict = new SpinnerManager(linearLayoutDistrict, 1, this, results);
        };
        Utility.fillDistrict(this, spinnerListener);
        // Incident types use code 4. A single result is preselected without any cascade.
        SpinnerListener spinnerIncidentListener = (results, requestCode) -> {
            if (results.size() == 1) {
                ((TextView) linearLayoutIncidentType.getChildAt(0)).setText(results.get(0).getValue());
                linearLayoutIncidentType.setTag(results.get(0));
            }
            new SpinnerManager(linearLayoutIncidentType, 4, this, results);
        };
        Utility.fillIncident(this, spinnerIncidentListener);
        SpinnerListener spinnerLabelListener = (results, requestCode) -> {
            if (results.size() == 1) {
                ((TextView) linearLayoutLevel.getChildAt(0)).setText(results.get(0).getValue());
                linearLayoutLevel.setTag(results.get(0));
            }
            // Kept so that setLevel can choose a level by position once the list has loaded.
            spinnerManagerLabel = new SpinnerManager(linearLayoutLevel, 5, this, results);
        };
        Utility.fillLabel(this, spinnerLabelListener);
    }

    /**
     * Forwards resume to the map view, as its lifecycle requires.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * The map is destroyed before the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Picks a level by position: 5 or fewer gives index 0, 6 to 49 gives index 1, and 50 or more
     * gives index 2. For example, 50 gives index 2 and 0 gives index 0. If the level list has not
     * loaded or is too short, nothing changes.
     */
    private void setLevel(int number) {
        int index = 0;
        if (number >= 50) {
            index = 2;
        } else if (number > 5) {
            index = 1;
        }
        if (spinnerManagerLabel != null && spinnerManagerLabel.getSpinnerItems().size() > index) {
            SpinnerItem spinnerItem = spinnerManagerLabel.getSpinnerItems().get(index);
            ((TextView) linearLayoutLevel.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutLevel.setTag(spinnerItem);
        }
    }

    /**
     * Replaces the platform restart with finish plus startActivity on the same intent, so the
     * updated extras are read again in a fresh onCreate with no saved state.
     */
    @Override
    public void recreate() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        startActivity(getIntent());
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private SpinnerManager spinnerManagerDistrict, spinnerManagerLabel;

    /**
     * Resets every input, photo and selector tag and sets the time to now. The location, address
     * and pin code are left as they were.
     */
    private void clearForm() {
        Utility.setCurrentTime(editTextTime);
        editTextLandmark.setText("");
        editTextIncident.setText("");
        editTextNOAP.setText("");
        imageViewPhoto.setVisibility(View.GONE);
        imageViewPhoto.setTag(null);
        imageViewPhoto1.setVisibility(View.GONE);
        imageViewPhoto1.setTag(null);
        linearLayoutDistrict.setTag(null);
        ((TextView) linearLayoutDistrict.getChildAt(0)).setText(R.string.select);
        linearLayoutTehsil.setTag(null);
        ((TextView) linearLayoutTehsil.getChildAt(0)).setText(R.string.select);
        linearLayoutVillage.setTag(null);
        ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
        linearLayoutIncidentType.setTag(null);
        ((TextView) linearLayoutIncidentType.getChildAt(0)).setText(R.string.select);
        linearLayoutLevel.setTag(null);
        ((TextView) linearLayoutLevel.getChildAt(0)).setText(R.string.select);
    }

    /**
     * Records page 2 in the intent, sets a title by type, and relabels the second selector as
     * tehsil or town, hiding the village for towns.
     */
    private void showForm() {
        pageType = 2;
        getIntent().putExtra("global_key", pageType);
        if (type == 1) {
            setTitle(String.format("%s %s / %s %s", getString(R.string.rural_hi), getString(R.string.incident_reporting_hindi), getString(R.string.rural_eng), getString(R.string.incident_reporting_eng)));
        } else {
            setTitle(String.format("%s %s / %s %s", getString(R.string.urban_hi), getString(R.string.incident_reporting_hindi), getString(R.string.urban_eng), getString(R.string.incident_reporting_eng)));
        }
        scrollView.scrollTo(0, 0);
        linearLayoutList.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        if (type == 1) {
            textViewTehsilHead.setText(R.string.tehsil);
            textViewVillageHead.setVisibility(View.VISIBLE);
            linearLayoutVillage.setVisibility(View.VISIBLE);
        } else {
            textViewTehsilHead.setText(R.string.town);
            textViewVillageHead.setVisibility(View.GONE);
            linearLayoutVillage.setVisibility(View.GONE);
        }
        // A district that is already chosen has its tehsil or town list fetched again for the
        // current type. With none chosen, the tehsil selector is reset.
        if (linearLayoutDistrict.getTag() != null) {
            SpinnerItem spinnerItem = (SpinnerItem) linearLayoutDistrict.getTag();
            getNext(spinnerItem.getKeyString(), 1);
        } else {
            linearLayoutTehsil.setTag(null);
            ((TextView) linearLayoutTehsil.getChildAt(0)).setText(R.string.select);
        }
        textViewButton.setText(R.string.submit);
        imageViewButton.setImageResource(R.drawable.ic_check_box);
        // Tag 2 makes the shared button submit the form.
        cardViewButton.setTag(2);
        // A form always starts a fresh location request.
        buildGoogleApiClient();
    }

    /**
     * Records page 1, switches the shared button to "add", and reloads the incidents every time,
     * replacing the adapter's contents when the results arrive.
     */
    private void showList() {
        pageType = 1;
        getIntent().putExtra("global_key", pageType);
        setTitle(R.string.incident_list_mix);
        listView.scrollTo(0, 0);
        linearLayoutList.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        textViewButton.setText(R.string.add_incident);
        imageViewButton.setImageResource(R.drawable.ic_note_add);
        cardViewButton.setTag(1);
        Utility.incidentInfo(this, (results, requestCode) -> {
            incidentAdapter.clear();
            incidentAdapter.addAll(results);
        }, progressBar);
    }

    /**
     * Files the camera writes into, assigned just before each capture and read in the camera
     * results.
     */
    private File photoFile, photoFile1;//camera

    /**
     * Moves the marker to the chosen point at zoom 17 over 2000 ms, then builds the address text
     * from the sublocality, the locality and the first address line.
     */
    private void showLocation() {
        if (googleMap != null && latLng != null) {
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(latLng).title("Selected Place"));
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17), 2000, null);
        }
        address = "";
        try {
            if (latLng != null) {
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    String sublocality = addresses.get(0).getSubLocality();
                    String city = addresses.get(0).getLocality();
                    String state = addresses.get(0).getAddressLine(0);
                    address += sublocality;
                    address += " " + city;
                    address += " " + state;
                    // Missing parts become the text "null" when joined, and are removed here. For
                    // example, a null sublocality with "X" and "Y" gives "null X Y", which becomes
                    // "X Y" after replace and trim.
                    address = address.replace("null", "").trim();
                    if (addresses.get(0).getPostalCode() != null && addresses.get(0).getPostalCode().length() == 6) {
                        pinCode = addresses.get(0).getPostalCode();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Compares each district name with the address, ignoring case, and keeps the last match in
        // list order. For example, a district named "Alpha" matches an address containing "alpha".
        SpinnerItem spinnerItem1 = null;
        if (spinnerManagerDistrict != null) {
            for (SpinnerItem spinnerItem : spinnerManagerDistrict.getSpinnerItems()) {
                if (address.toLowerCase().contains(spinnerItem.getValue().toLowerCase())) {
                    spinnerItem1 = spinnerItem;
                }
            }
            // A district already chosen is not chosen again, so its tehsil/town and village stay.
            if (spinnerItem1 != null && (linearLayoutDistrict.getTag() == null
                    || !((SpinnerItem) linearLayoutDistrict.getTag()).getKeyString().equals(spinnerItem1.getKeyString()))) {
                set(spinnerManagerDistrict.getRequestCode(), spinnerItem1);
            }
        }
        // Shows the address, or the coordinates when the geocoder gave nothing, or "Location is
        // null." when no point is set.
        textViewLocation.setText(address.equals("") ? (latLng == null ? "Location is null." : ("Lat:" + latLng.latitude + " Long:" + latLng.longitude)) : address);
    }

    /**
     * Routes the toolbar up arrow through onBackPressed, so it leaves the form the same way the
     * back key does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Connects only when Play services report SUCCESS. Otherwise no location request starts.
     */
    private void connectGoogleClient() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Creates a fresh client and callback each time it is called, disconnecting the previous
     * client. Once connected, it checks the location settings and then requests high-accuracy
     * updates. The callback keeps the first fix and stops the updates.
     */
    private void buildGoogleApiClient() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        final SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Asks for high-accuracy updates every 10 s, at most every 5 s, and makes
                        // the settings prompt always appear when a change is needed.
                        mLocationRequest = new LocationRequest();
                        mLocationRequest.setInterval(10000);
                        mLocationRequest.setFastestInterval(5000);
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                        builder.addLocationRequest(mLocationRequest);
                        builder.setAlwaysShow(true);
                        LocationSettingsRequest mLocationSettingsRequest = builder.build();
                        // Updates start only after the location settings check passes. A failure
                        // that needs user action opens the system settings prompt.
                        mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(locationSettingsResponse -> requestLocationUpdate())
                                .addOnFailureListener(e -> {
                                    int statusCode = ((ApiException) e).getStatusCode();
                                    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                        try {
                                            ResolvableApiException rae = (ResolvableApiException) e;
                                            // 214 is the request code for the settings resolution
                                            // prompt. onActivityResult builds a new client when
                                            // the user accepts, so the location is requested
                                            // again.
                                            rae.startResolutionForResult(IncidentActivity.this, 214);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }).addOnCanceledListener(() -> {
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // A suspended connection is simply reconnected with the same client.
                        connectGoogleClient();
                    }
                }).addOnConnectionFailedListener(connectionResult -> buildGoogleApiClient()).addApi(LocationServices.API).build();
        // mLocationCallback is assigned after connect starts. This works because the updates are
        // requested later, after the connection and the settings check complete.
        connectGoogleClient();
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest location in the batch is used.
                Location location = locationResult.getLastLocation();
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                showLocation();
                imageViewCurrentLocation.setAnimation(null);
                if (show_message) {
                    show_message = false;
                    Utility.show(IncidentActivity.this, "Location Refreshed");
                }
                // Only one fix is taken per build. Nulling the client also re-enables the
                // current-location button.
                if (mFusedLocationClient != null) {
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    mFusedLocationClient = null;
                }
            }
        };
    }

    /**
     * Updates are delivered on the calling thread's looper. It is called from the settings success
     * listener, which Play services runs on the main thread.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdate() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    /**
     * Pausing stops any pending request. Nothing restarts it on resume, so a new fix waits for the
     * form, the location button or a submit without one.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mFusedLocationClient = null;
        }
    }

    /**
     * Request 100 carries a selector code and the chosen SpinnerItem, which go to set. Request 214
     * succeeding means location settings were enabled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null && resultCode == Activity.RESULT_OK) {
            set(data.getIntExtra("requestCode", 0), (SpinnerItem) data.getSerializableExtra("spinnerItem"));
        } else if (requestCode == 214 && resultCode == Activity.RESULT_OK) {
            buildGoogleApiClient();
        }
    }

    /**
     * Applies a chosen item to its selector by code: 1 is district, 2 is tehsil or town, 3 is
     * village, 4 is incident type and 5 is level. Only codes 1 and 2 load the next level, and any
     * other code is ignored.
     */
    private void set(int requestCode, SpinnerItem spinnerItem) {
        if (requestCode == 1) {
            ((TextView) linearLayoutDistrict.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutDistrict.setTag(spinnerItem);
            getNext(spinnerItem.getKeyString(), requestCode);
        } else if (requestCode == 2) {
            ((TextView) linearLayoutTehsil.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutTehsil.setTag(spinnerItem);
            getNext(spinnerItem.getKeyString(), requestCode);
        } else if (requestCode == 3) {
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutVillage.setTag(spinnerItem);
        } else if (requestCode == 4) {
            ((TextView) linearLayoutIncidentType.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutIncidentType.setTag(spinnerItem);
        } else if (requestCode == 5) {
            ((TextView) linearLayoutLevel.getChildAt(0)).setText(spinnerItem.getValue());
            linearLayoutLevel.setTag(spinnerItem);
        }
    }

    /**
     * Code 1 clears the tehsil and village and loads tehsils for type 1 or towns otherwise. Code 2
     * clears the village and loads villages only for type 1. A single result is selected
     * automatically and cascades further.
     */
    private void getNext(String id, int request_code) {
        if (request_code == 1) {
            linearLayoutTehsil.setTag(null);
            // Drops the click handler tied to the previous district's tehsil list before the new
            // list is fetched.
            linearLayoutTehsil.setOnClickListener(null);
            ((TextView) linearLayoutTehsil.getChildAt(0)).setText(R.string.select);
            linearLayoutVillage.setTag(null);
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
            SpinnerListener spinnerListener = (results, requestCode) -> {
                if (results.size() == 1) {
                    ((TextView) linearLayoutTehsil.getChildAt(0)).setText(results.get(0).getValue());
                    linearLayoutTehsil.setTag(results.get(0));
                    getNext(results.get(0).getKeyString(), 2);
                }
                new SpinnerManager(linearLayoutTehsil, 2, this, results);
            };
            if (type == 1) {
                Utility.fillTehsil(this, id, spinnerListener);
            } else {
                Utility.fillTown(this, id, spinnerListener);
            }
        } else if (request_code == 2) {
            linearLayoutVillage.setTag(null);
            ((TextView) linearLayoutVillage.getChildAt(0)).setText(R.string.select);
            if (type == 1) {
                Utility.fillVillage(this, id, (results, requestCode) -> {
                    if (results.size() == 1) {
                        ((TextView) linearLayoutVillage.getChildAt(0)).setText(results.get(0).getValue());
                        linearLayoutVillage.setTag(results.get(0));
                    }
                    new SpinnerManager(linearLayoutVillage, 3, this, results);
                });
            }
        }
    }

    /**
     * Every response is logged, but only request code 6 is handled. On success the list is
     * reloaded, and on failure the form stays so it can be corrected.
     */
    @Override
    public void onResponse(String s, int requestCode) {
        Log.e("TTT" + requestCode, s);
        if (requestCode == 6) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("success")) {
                    Utility.show(IncidentActivity.this, jsonObject.getString("message"));
                    showList();
                } else {
                    Utility.show(IncidentActivity.this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                Utility.show(IncidentActivity.this, e);
            }
        }
    }

    /**
     * Back from a visible form returns to the list only when the back extra was set at start.
     * Otherwise the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("back", false) && scrollView.getVisibility() == View.VISIBLE) {
            showList();
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
