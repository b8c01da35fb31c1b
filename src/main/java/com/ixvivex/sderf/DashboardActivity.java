/*
 * Builds the home screen shown after login. It picks a grid of menu tiles from the stored login's
 * role and routes tile taps, toolbar items and bottom-bar items to other screens or in-place
 * actions. Each resume posts a permission check. Once camera, location and media or storage access
 * are all granted, it calls the dashboard endpoint for a forced-update prompt and a blocked-road
 * reminder, and starts a location flow. That flow connects a Play services client, checks location
 * settings, takes one fix, fetches weather for it and stores the place name in district, which the
 * citizen dam and rainfall tiles need before they open.
 */
package com.ixvivex.sderf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvivex.sderf.citizen.CumulativeRainfallActivity;
import com.ixvivex.sderf.citizen.CurrentRainfallActivity;
import com.ixvivex.sderf.citizen.CurrentRainfallAlertActivity;
import com.ixvivex.sderf.citizen.MajorDamActivity;
import com.ixvivex.sderf.citizen.RainfallStationActivity;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;
import com.ixvivex.sderf.revenue.FormGaActivity;
import com.ixvivex.sderf.revenue.FormGhaActivity;
import com.ixvivex.sderf.revenue.FormKaActivity;
import com.ixvivex.sderf.revenue.FormKhaActivity;
import com.ixvivex.sderf.wrd.GateOpeningActivity;
import com.ixvivex.sderf.wrd.GaugeActivity;
import com.ixvivex.sderf.wrd.RainFallActivity;
import com.ixvivex.sderf.wrd.ReservoirActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Location state lives in the client fields below. mFusedLocationClient is nulled both after the
 * first fix and in onPause, and buildGoogleApiClient recreates it on the next granted permission
 * check.
 */
public class DashboardActivity extends BaseActivity {

    private AlertDialog alertDialog;
    private GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private TextView textViewName, textViewDate, textViewTemperature, textViewTemperatureUnit, textViewCAP, textViewWind, textViewHumidity, textViewVisibility, textViewPressure, textViewDewPoint;
    private View viewTemperature;
    /**
     * Read once in onCreate from local storage; the role checks in onCreate and profile() all go
     * through this object.
     */
    private Login login;
    /**
     * Stays null until a weather response supplies a place name; tiles 24 to 28 refuse to open
     * while it is null.
     */
    private String district = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setSupportActionBar(findViewById(R.id.toolbar));

        animate = false;

        viewTemperature = findViewById(R.id.viewTemperature);
        viewTemperature.setVisibility(View.INVISIBLE);
        textViewName = findViewById(R.id.textViewName);
        textViewDate = findViewById(R.id.textViewDate);
        textViewTemperature = findViewById(R.id.textViewTemperature);
        textViewTemperatureUnit = findViewById(R.id.textViewTemperatureUnit);
        textViewCAP = findViewById(R.id.textViewCAP);
        textViewWind = findViewById(R.id.textViewWind);
        textViewHumidity = findViewById(R.id.textViewHumidity);
        textViewVisibility = findViewById(R.id.textViewVisibility);
        textViewPressure = findViewById(R.id.textViewPressure);
        textViewDewPoint = findViewById(R.id.textViewDewPoint);
        TextView textViewNameMobile = findViewById(R.id.textViewNameMobile);
        TextView textViewDesignation = findViewById(R.id.textViewDesignation);
        login = SqLite.instance(this).getLogin();
        // The mobile number is shown in brackets only when present and non-empty, e.g. name "A"
        // with mobile "98" gives "A [98]"; otherwise only the name appears.
        if (login.getMobile() != null && !login.getMobile().isEmpty())
            textViewNameMobile.setText(String.format("%s [%s]", login.getName(), login.getMobile()));
        else
            textViewNameMobile.setText(login.getName());

        GridView gridView = findViewById(R.id.gridView);

        List<DBMenu> dbMenuList = new ArrayList<>();

        // Role branches are tested in this order and only the first match applies, so a login that
        // passes both isRevenue and isCitizen gets the revenue tiles. Each branch sets the
        // subtitle line and adds its own tiles, identified by the ids that menu() switches on.
        if (login.isRevenue()) {
            textViewDesignation.setText(login.getDistrict());
            dbMenuList.add(new DBMenu(13, R.string.ka_hindi, R.string.ka_eng, R.drawable.ic_prapatra_ka, R.color.c1));
            dbMenuList.add(new DBMenu(14, R.string.kha_hindi, R.string.kha_eng, R.drawable.ic_prapatra_kha, R.color.c2));
            dbMenuList.add(new DBMenu(15, R.string.ga_hindi, R.string.ga_eng, R.drawable.ic_prapatra_ga, R.color.c3));
            dbMenuList.add(new DBMenu(16, R.string.gha_hindi, R.string.gha_eng, R.drawable.ic_prapatra_gha, R.color.c4));
        } else if (login.isPatwari()) {
            textViewDesignation.setText(String.format("%s : %s", getString(R.string.bhu_code), login.getBhuCode()));
            dbMenuList.add(new DBMenu(17, R.string.place_of_danger_hindi, R.string.place_of_danger_eng, R.drawable.ic_map, R.color.c5));
        } else if (login.isCitizen()) {
            textViewDesignation.setText(R.string.citizen_login);
            dbMenuList.add(new DBMenu(8, R.string.incident_on_map_hindi, R.string.incident_on_map_eng, R.drawable.ic_map, R.color.c8));
            dbMenuList.add(new DBMenu(24, R.string.major_dam_hindi, R.string.major_dam_eng, R.drawable.ic_dam, R.color.c7));
            dbMenuList.add(new DBMenu(25, R.string.rainfall_hindi, R.string.rainfall_eng, R.drawable.ic_rainfall, R.color.c3));
            dbMenuList.add(new DBMenu(26, R.string.rainfall_station_hindi, R.string.rainfall_station_eng, R.drawable.ic_rainfall, R.color.c1));
            dbMenuList.add(new DBMenu(27, R.string.rainfall_alert_hindi, R.string.rainfall_alert_eng, R.drawable.ic_rainfall, R.color.c2));
            dbMenuList.add(new DBMenu(28, R.string.cumulative_rainfall_hindi, R.string.cumulative_rainfall_eng, R.drawable.ic_rainfall, R.color.c6));
        } else if (login.getType().equals("1")) {
            textViewDesignation.setText(R.string.dam_in_charge);
            dbMenuList.add(new DBMenu(19, R.string.reservoir_hindi, R.string.reservoir_eng, R.drawable.ic_reservoir, R.color.c1));
            dbMenuList.add(new DBMenu(20, R.string.gate_opening_hindi, R.string.gate_opening_eng, R.drawable.ic_dam, R.color.c2));
            dbMenuList.add(new DBMenu(21, R.string.rainfall_hindi, R.string.rainfall_eng, R.drawable.ic_rainfall, R.color.c3));
        } else if (login.getType().equals("3")) {
            textViewDesignation.setText(R.string.chief_engineer);
            dbMenuList.add(new DBMenu(22, R.string.gauge_hindi, R.string.gauge_eng, R.drawable.ic_gauge, R.color.c2));
        } else {
            textViewDesignation.setText(login.getDesignation());
            dbMenuList.add(new DBMenu(1, R.string.incident_list_hindi, R.string.incident_list_eng, R.drawable.ic_flag, R.color.c1));
            dbMenuList.add(new DBMenu(2, R.string.incident_reporting_hindi, R.string.incident_reporting_eng, R.drawable.ic_reporting, R.color.c2));
            dbMenuList.add(new DBMenu(3, R.string.weather_hindi, R.string.weather_eng, R.drawable.ic_weather, R.color.c3));
            dbMenuList.add(new DBMenu(5, R.string.resource_request_hindi, R.string.resource_request_eng, R.drawable.ic_resource, R.color.c5));
            dbMenuList.add(new DBMenu(6, R.string.blocked_road_hindi, R.string.blocked_road_eng, R.drawable.ic_block_road, R.color.c6));
            dbMenuList.add(new DBMenu(7, R.string.dam_observation_post_hindi, R.string.dam_observation_post_eng, R.drawable.ic_dam, R.color.c7));
            dbMenuList.add(new DBMenu(8, R.string.incident_on_map_hindi, R.string.incident_on_map_eng, R.drawable.ic_map, R.color.c8));
            // Tile 4 is added only for designation ids "32" through "37"; any other value skips
            // it.
            String designationId = login.getDesignationId();
            if (designationId.equals("32") || designationId.equals("33") || designationId.equals("34") || designationId.equals("35") || designationId.equals("36") || designationId.equals("37"))
                dbMenuList.add(new DBMenu(4, R.string.instructions_hindi, R.string.instructions_eng, R.drawable.ic_note_add, R.color.c4));
        }

        // Temperature and lightning tiles are appended for every role after the role tiles, so
        // they come last apart from the profile, language and logout tiles added below.
        dbMenuList.add(new DBMenu(9, R.string.temperature_hindi, R.string.temperature_eng, R.drawable.ic_temperature, R.color.c9));
        dbMenuList.add(new DBMenu(11, R.string.lightning_hindi, R.string.lightning_eng, R.drawable.ic_lightning, R.color.c10));
        // The profile tile goes to revenue logins and type "1". Language goes to citizen, patwari
        // and revenue logins, and logout only to patwari and revenue. Other roles reach these
        // actions through the toolbar or bottom bar.
        if (login.isRevenue() || login.getType().equals("1"))
            dbMenuList.add(new DBMenu(18, R.string.profile_hindi, R.string.profile_eng, R.drawable.ic_account, R.color.c5));
        if (login.isCitizen())
            dbMenuList.add(new DBMenu(10, R.string.language_hindi, R.string.language_eng, R.drawable.ic_translation, R.color.c8));
        if (login.isPatwari() || login.isRevenue()) {
            dbMenuList.add(new DBMenu(10, R.string.language_hindi, R.string.language_eng, R.drawable.ic_translation, R.color.c8));
            dbMenuList.add(new DBMenu(12, R.string.logout_hindi, R.string.logout_eng, R.drawable.ic_logout, R.color.c9));
        }
        // The adapter is kept in a field so onResume can redraw the tiles; each tap is forwarded
        // to menu() with the tapped entry.
        gridView.setAdapter(dBMenuAdapter = new DBMenuAdapter(dbMenuList, this) {
            @Override
            protected void onClick(DBMenu dbMenu) {
                menu(dbMenu);
            }
        });

        ((BottomNavigationView) findViewById(R.id.bottomNavigationView)).setOnItemSelectedListener(this::onOptionsItemSelected);
    }

    private DBMenuAdapter dBMenuAdapter;

    /**
     * Maps a tile id to its action. Most ids open a screen through Utility.open, while 10, 12 and
     * 18 run in-place actions: language switch, logout confirmation and the role's profile screen.
     */
    private void menu(DBMenu menu) {
        switch (menu.getId()) {
            case 1:
            case 2:
                // Tiles 1 and 2 share one screen and pass their own id under "global_key", so that
                // screen receives which tile was used; the fade pair replaces the default
                // transition.
                Intent intent = new Intent(DashboardActivity.this, IncidentActivity.class);
                intent.putExtra("global_key", menu.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case 3:
                Utility.open(this, WeatherListActivity.class);
                break;
            case 4:
                Utility.open(this, InstructionActivity.class);
                break;
            case 5:
                Utility.open(this, RequestActivity.class);
                break;
            case 6:
                Utility.open(this, RoadBlockListActivity.class);
                break;
            case 7:
                Utility.open(this, DamActivity.class);
                break;
            case 8:
                Utility.open(this, IncidentMapActivity.class);
                break;
            case 9:
                Utility.open(this, TemperatureMapActivity.class);
                break;
            case 10:
                Utility.language(this, sharedPreferences);
                break;
            case 11:
                Utility.open(this, LightningActivity.class);
                break;
            case 12:
                logout();
                break;
            case 13:
                Utility.open(this, FormKaActivity.class);
                break;
            case 14:
                Utility.open(this, FormKhaActivity.class);
                break;
            case 15:
                Utility.open(this, FormGaActivity.class);
                break;
            case 16:
                Utility.open(this, FormGhaActivity.class);
                break;
            case 18:
                profile();
                break;
            case 19:
                Utility.open(this, ReservoirActivity.class);
                break;
            case 20:
                Utility.open(this, GateOpeningActivity.class);
                break;
            case 21:
                Utility.open(this, RainFallActivity.class);
                break;
            case 22:
                Utility.open(this, GaugeActivity.class);
                break;
            case 24:
                // The dam and rainfall tiles all depend on district from the weather lookup. Until
                // it arrives the user gets a wait message and nothing opens; afterwards the place
                // name is handed to the opened screen.
                if (district == null) {
                    Utility.show(this, "Please wait for location.");
                    return;
                }
                Utility.open(this, MajorDamActivity.class, district);
                break;
            case 25:
                if (district == null) {
                    Utility.show(this, "Please wait for location.");
                    return;
                }
                Utility.open(this, CurrentRainfallActivity.class, district);
                break;
            case 26:
                if (district == null) {
                    Utility.show(this, "Please wait for location.");
                    return;
                }
                Utility.open(this, RainfallStationActivity.class, district);
                break;
            case 27:
                if (district == null) {
                    Utility.show(this, "Please wait for location.");
                    return;
                }
                Utility.open(this, CurrentRainfallAlertActivity.class, district);
                break;
            case 28:
                if (district == null) {
                    Utility.show(this, "Please wait for location.");
                    return;
                }
                Utility.open(this, CumulativeRainfallActivity.class, district);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result, granted or not, re-runs the check after 500 ms. If anything is
        // still missing the explanation dialog comes back, so the dashboard keeps asking until all
        // permissions are granted.
        new Handler().postDelayed(this::requestPermissions, 500);
    }

    /**
     * False until the first onResume, which directly follows onCreate building a fresh adapter.
     * From the second resume on, the adapter is told its data changed so the tiles are redrawn
     * after returning from other screens.
     */
    boolean first = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The permission check is posted to run 500 ms after every resume rather than directly.
        // When everything is already granted, this rebuilds the location client and calls the
        // dashboard endpoint again on each resume.
        new Handler().postDelayed(this::requestPermissions, 500);

        if (first)
            dBMenuAdapter.notifyDataSetChanged();
        else
            first = true;
    }

    /**
     * Shows an explanation dialog when a permission is missing, or starts location and dashboard
     * loading when all are granted. The alertDialog field prevents stacked dialogs: a call while
     * the dialog is up returns at once, and the field is cleared only when OK is pressed.
     */
    private void requestPermissions() {
        if (!checkPermission()) {
            if (alertDialog != null)
                return;
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_permission, new FrameLayout(this), false);
            alertDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                        // From API 33 the media-images permission takes the place of
                        // external-storage write, both here and in checkPermission(). The two
                        // lists must stay matched, or the check can never pass and the dialog
                        // keeps returning.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // Request code 100 is not inspected in onRequestPermissionsResult; any
                            // result just schedules another check.
                            ActivityCompat.requestPermissions(DashboardActivity.this, new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.READ_MEDIA_IMAGES
                            }, 100);
                        } else {
                            ActivityCompat.requestPermissions(DashboardActivity.this, new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 100);
                        }
                        alertDialog.dismiss();
                        alertDialog = null;
                    })
                    .create();
            alertDialog.show();
        } else {
            buildGoogleApiClient();
            get_data();
        }
    }

    /**
     * Returns true only when all four permissions for the running API level are granted; a single
     * denial makes it false.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls the "dashboard" endpoint and reads its "data" object. A response whose success is
     * false ends the handler silently, while a parse failure is shown to the user and also ends
     * it.
     */
    private void get_data() {
        new ApiCaller(this, (response, code) -> {
            JSONObject data;
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (!jsonObject.getBoolean("success"))
                    return;
                data = jsonObject.getJSONObject("data");
            } catch (Exception e) {
                Utility.show(this, e);
                return;
            }

            // A newer app version is available: force the user to update
            try {
                // The update prompt takes priority: when v_code is above 13, a non-cancellable
                // dialog is shown and the handler returns before the blocked-road check. Its only
                // button opens v_link and closes this screen. A missing v_ field throws, is
                // swallowed, and no prompt appears.
                if (data.has("v_code") && data.getInt("v_code") > BuildConfig.VERSION_CODE) {
                    String link = data.getString("v_link");
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(data.getString("v_title"))
                            .setMessage(data.getString("v_msg"))
                            .setCancelable(false)
                            .setPositiveButton(data.getString("v_ok"), (dialog, which) -> {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                finish();
                            })
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    return;
                }
            } catch (Exception ignore) {
            }

            try {
                // blockedRoad is read as a string and parsed, so "3" gives 3 and triggers the
                // reminder while "0" does not. A null, absent or non-numeric value shows no alert.
                if (data.has("blockedRoad") && !data.isNull("blockedRoad") && Integer.parseInt(data.getString("blockedRoad")) > 0) {
                    showBlockedRoadAlert();
                }
            } catch (Exception ignore) {
            }
        }, 1, null, null).start("dashboard");
    }

    /**
     * Throttles the blocked-road reminder with the "road_block" preference, which holds the
     * earliest time in milliseconds at which the next reminder may show. With nothing stored, the
     * default is the current time, which is never later than the second clock read, so the first
     * reminder always shows.
     */
    private void showBlockedRoadAlert() {
        if (sharedPreferences.getLong("road_block", System.currentTimeMillis()) <= System.currentTimeMillis()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.blocked_road_alert)
                    .setMessage(R.string.please_check_some_road_are_blocked_or_not)
                    .setCancelable(false)
                    .setNegativeButton(R.string.not_now, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.blocked_road_list, (dialog, which) -> Utility.open(this, RoadBlockListActivity.class))
                    .show();
            // Stores now plus 1000 * 60 * 60 * 2 = 7,200,000 ms. After a reminder at time T, the
            // next can appear only from T + 2 hours, however often the dashboard reloads.
            sharedPreferences.edit().putLong("road_block", System.currentTimeMillis() + 1000 * 60 * 60 * 2).apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemAbout:
                about();
                break;
            case R.id.itemLanguage:
                Utility.language(this, sharedPreferences);
                break;
            case R.id.itemLogout:
                logout();
                break;
            case R.id.itemProfile:
                profile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Type "1" or "3" always goes to the wrd profile screen. Other logins are matched as citizen,
     * then patwari, then revenue, and anything else falls back to the ProfileActivity in this
     * package.
     */
    private void profile() {
        Utility.open(this,
                !login.getType().equals("1") && !login.getType().equals("3") ?
                        login.isCitizen() ? com.ixvivex.sderf.citizen.ProfileActivity.class :
                                login.isPatwari() ? com.ixvivex.sderf.patwari.ProfileActivity.class :
                                        login.isRevenue() ? com.ixvivex.sderf.revenue.ProfileActivity.class : ProfileActivity.class :
                        com.ixvivex.sderf.wrd.ProfileActivity.class);
    }

    /**
     * After the user confirms, calls the "logout" endpoint. Only a success response clears the
     * stored login and returns to the first screen; the server message is shown either way, and a
     * parse error is shown instead.
     */
    private void logout() {
        Utility.show(this, getString(R.string.are_you_sure), getString(R.string.want_to_logout_from_app), getString(R.string.logout),
                v -> new ApiCaller(this, (response, code) -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            SqLite.instance(this).logout();
                            Utility.goFirst(this, true);
                        }
                        Utility.show(this, jsonObject.getString("message"));
                    } catch (Exception e) {
                        Utility.show(this, e);
                    }
                }, 1, null, getString(R.string.please_wait)).start("logout"), true);
    }

    /**
     * The link text is wrapped in u tags and passed through Utility.html so it renders underlined.
     * Tapping it sends an ACTION_VIEW intent for the website string resource.
     */
    private void about() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_about_us, new FrameLayout(this), false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        TextView textView = view.findViewById(R.id.textViewWeb);
        textView.setText(Utility.html(String.format("<u>%s</u>", getString(R.string.open_website))));

        textView.setOnClickListener(view1 -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.map_it_website)))));

        builder.show();
    }

    /**
     * Connects the client only when Play services report SUCCESS. Otherwise nothing happens, no
     * location flow starts and the weather panel stays hidden.
     */
    private void connectGoogleClient() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS)
            mGoogleApiClient.connect();
    }

    /**
     * Disconnects the old GoogleApiClient, if any, and creates the fused client, the settings
     * client and a new GoogleApiClient. The location request is built only after the client
     * connects; the settings check then either starts updates or asks the user to enable
     * location. The callback is assigned after connect() is called, so it exists before any fix
     * can arrive through requestLocationUpdate.
     */
    private void buildGoogleApiClient() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle arg0) {
                        // Asks for updates every 10,000 ms and accepts them as often as every 5000
                        // ms, at high accuracy. setAlwaysShow(true) marks location as required for
                        // the settings check.
                        mLocationRequest = new LocationRequest();
                        mLocationRequest.setInterval(10000);
                        mLocationRequest.setFastestInterval(5000);
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                        builder.addLocationRequest(mLocationRequest);
                        builder.setAlwaysShow(true);
                        LocationSettingsRequest mLocationSettingsRequest = builder.build();
                        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                                .addOnSuccessListener(locationSettingsResponse -> requestLocationUpdate())
                                .addOnFailureListener(e -> {
                                    // The failure is cast to ApiException, and only
                                    // RESOLUTION_REQUIRED leads to the system dialog, started with
                                    // request code 214. Any other status ends the flow with no
                                    // updates and no weather.
                                    int statusCode = ((ApiException) e).getStatusCode();
                                    // Ask the user to turn on location settings
                                    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                        try {
                                            ResolvableApiException rae = (ResolvableApiException) e;
                                            rae.startResolutionForResult(DashboardActivity.this, 214);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }).addOnCanceledListener(() -> {
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // A suspended connection is retried through the Play services availability
                        // check.
                        connectGoogleClient();
                    }
                })
                .addOnConnectionFailedListener(connectionResult -> buildGoogleApiClient())
                .addApi(LocationServices.API).build();
        connectGoogleClient();

        // Receives fixes on the looper given in requestLocationUpdate. It uses the last fix for
        // weather and then removes itself, so each location flow fetches weather at most once.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Location location = locationResult.getLastLocation();
                fetchTemperature(location);

                // Only a single location fix is needed
                if (mFusedLocationClient != null) {
                    // Nulling the client also makes later requestLocationUpdate calls do nothing
                    // until buildGoogleApiClient runs again on the next granted check.
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    mFusedLocationClient = null;
                }
            }
        };
    }

    /**
     * Requests weather for the fix, with latitude and longitude appended at the end of the query
     * string. It fills the panel from responses[0].weather[0].current plus the place name at
     * responses[0].source.location.Name.
     */
    private void fetchTemperature(Location location) {
        // The response is handled in a Runnable posted to a Handler, so all view updates happen in
        // that separate message on the Handler's looper.
        new ApiCaller(this, (response, code) -> new Handler().post(() -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject weatherInfo = jsonObject.getJSONArray("responses").getJSONObject(0).getJSONArray("weather").getJSONObject(0).getJSONObject("current");
                JSONObject location1 = jsonObject.getJSONArray("responses").getJSONObject(0).getJSONObject("source").getJSONObject("location");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy h:mm:ss a", Locale.US);
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    // The "T" in "created" is replaced by a space to fit the yyyy-MM-dd HH:mm:ss
                    // pattern; DateFormat.parse(String) stops after the seconds, so trailing text
                    // is ignored. The date is shown as day, short month, year and 12-hour time,
                    // and if parsing fails the raw string is shown instead.
                    Date date = dateFormat1.parse(weatherInfo.getString("created").replace("T", " "));
                    textViewDate.setText(dateFormat.format(Objects.requireNonNull(date)));
                } catch (Exception e) {
                    textViewDate.setText(weatherInfo.getString("created"));
                }
                textViewTemperature.setText(weatherInfo.getString("temp"));
                // The unit is fixed to Celsius, matching units=C in the query. Other fields get
                // their units appended, e.g. rh "70" shows as "70%", since %% in the format prints
                // a literal percent sign.
                textViewTemperatureUnit.setText("\u00B0C");
                textViewCAP.setText(weatherInfo.getString("cap"));
                textViewWind.setText(String.format("%s km/h", weatherInfo.getString("windSpd")));
                textViewHumidity.setText(String.format("%s%%", weatherInfo.getString("rh")));
                textViewVisibility.setText(String.format("%s km", weatherInfo.getString("vis")));
                textViewPressure.setText(String.format("%s mb", weatherInfo.getString("baro")));
                textViewDewPoint.setText(String.format("%s\u00B0", weatherInfo.getString("dewPt")));
                textViewName.setText(location1.getString("Name"));
                // Setting district here unlocks tiles 24 to 28, and the panel becomes visible only
                // after every field was read. A missing key throws and is swallowed, leaving the
                // panel hidden and, if it fails before this line, district unchanged.
                district = location1.getString("Name");
                viewTemperature.setVisibility(View.VISIBLE);
            } catch (Exception ex) {

            }
        }), 1, null, null).start(System.getProperty("sderf.weather", "https://assets.msn.com/service/weatherfalcon/weather/overview") + "?apikey=YOUR_API_KEY&activityId=YOUR_ACTIVITY_ID&ocid=msftweather&market=IN&user=YOUR_USER_ID&fdhead=prg-wea-akaxap&units=C&appId=YOUR_APP_ID&wrapodata=false&includenowcastingdistance=true&includemapsmetadata=true&nowcastingv2=true&usemscloudcover=true&cuthour=true&regioncategories=alert,content&feature=lifeday&includenowcasting=true&nowcastingapi=2&distanceinkm=0&regionDataCount=20&orderby=distance&source=weather_csr&inclup=1&region=us&locale=en-us&lat=" + location.getLatitude() + "&lon=" + location.getLongitude());
    }

    /**
     * Does nothing when the client is null, as after onPause or after the first fix.
     * Looper.myLooper() delivers fixes on the looper of the thread that calls this.
     */
    private void requestLocationUpdate() {
        if (mFusedLocationClient != null)
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates when leaving the screen. With the client nulled, onResume's permission
        // check must rebuild it, and a fresh fix and weather fetch follow.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mFusedLocationClient = null;
        }
    }
}
