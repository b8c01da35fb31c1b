/*
 * Logs in as each role and checks the dashboard tiles and the screens they open. It also covers
 * the permission dialog that repeats until every permission is granted, and the update prompt that
 * a stub version property brings up. Further tests cover the blocked-road reminder and its
 * two-hour pause kept in the "shared_p" preferences, the weather panel that citizen tiles need,
 * the language switch, logout, session expiry and the About link. Most tests start from
 * Screens.login. The two private post methods reach the same server the app calls, for setup,
 * cleanup and session checks.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivex.sderf.citizen.CumulativeRainfallActivity;
import com.ixvivex.sderf.citizen.CurrentRainfallActivity;
import com.ixvivex.sderf.citizen.CurrentRainfallAlertActivity;
import com.ixvivex.sderf.citizen.MajorDamActivity;
import com.ixvivex.sderf.citizen.RainfallStationActivity;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.revenue.FormGaActivity;
import com.ixvivex.sderf.revenue.FormGhaActivity;
import com.ixvivex.sderf.revenue.FormKaActivity;
import com.ixvivex.sderf.revenue.FormKhaActivity;
import com.ixvivex.sderf.wrd.GateOpeningActivity;
import com.ixvivex.sderf.wrd.GaugeActivity;
import com.ixvivex.sderf.wrd.RainFallActivity;
import com.ixvivex.sderf.wrd.ReservoirActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J4 the dashboard (tiles, permission gate, update prompt, blocked-road reminder), J5 weather, J6-J8. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Test
    public void eachRoleSeesItsTilesAndTheyOpenTheirScreens() {
        // The first two classes are both IncidentActivity; tiles 1 and 2 are told apart by the int
        // "global_key" extra checked in tiles().
        tiles("SDERF", "9000000001", null, "1 2 3 5 6 7 8 4 9 11", IncidentActivity.class, IncidentActivity.class,
                WeatherListActivity.class, RequestActivity.class, RoadBlockListActivity.class, DamActivity.class,
                IncidentMapActivity.class, InstructionActivity.class, TemperatureMapActivity.class, LightningActivity.class);
        // No screen classes are passed here, so only the tile order of this second staff login is
        // compared.
        tiles("SDERF", "9000000002", null, "1 2 3 5 6 7 8 9 11");
        tiles("CITIZEN", "9000000003", null, "8 24 25 26 27 28 9 11 10", IncidentMapActivity.class);
        // A null first entry skips tapping tile 17 but still counts its position, so the next two
        // classes match tiles 9 and 11.
        tiles("PATWARI", "1001", null, "17 9 11 10 12", null, TemperatureMapActivity.class, LightningActivity.class);
        tiles("REVENUE", "revenue", "revenue123", "13 14 15 16 9 11 18 10 12", FormKaActivity.class, FormKhaActivity.class,
                FormGaActivity.class, FormGhaActivity.class, TemperatureMapActivity.class, LightningActivity.class,
                com.ixvivex.sderf.revenue.ProfileActivity.class);
        tiles("WRD", "damincharge", "wrd123", "19 20 21 9 11 18", ReservoirActivity.class, GateOpeningActivity.class,
                RainFallActivity.class, TemperatureMapActivity.class, LightningActivity.class, com.ixvivex.sderf.wrd.ProfileActivity.class);
        tiles("WRD", "chiefengineer", "wrd123", "22 9 11", GaugeActivity.class);
    }

    @Test
    public void permissionGateAsksUntilGrantedThenTheUpdatePromptShows() {
        DashboardActivity dashboard = Screens.login("CITIZEN", "9000000003", null);
        // The permission dialog is posted with a delay after the dashboard starts, so the clock is
        // advanced before reading it.
        Screens.wait(600);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(String.join(" ", Screens.PERMISSIONS),
                String.join(" ", shadowOf(dashboard).getLastRequestedPermission().requestedPermissions));
        // Request code 100 with the first result PERMISSION_DENIED (-1) and the rest granted (0)
        // counts as a refusal, so a new gate dialog must appear rather than the old one.
        dashboard.onRequestPermissionsResult(100, Screens.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        Screens.wait(600);
        assertTrue(ShadowDialog.getLatestDialog() != gate && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // This property makes the stub report a newer version; it is cleared in finally so later
        // tests see no update prompt.
        System.setProperty("sderf.stub.vcode", "14");
        try {
            Screens.grant();
            // new int[4] is all zeros, meaning every permission is granted, which lets the version
            // check run.
            dashboard.onRequestPermissionsResult(100, Screens.PERMISSIONS, new int[4]);
            Screens.until(() -> ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("sderf.stub.vcode");
        }
        assertEquals("A new version of the app is available. Please update to continue.", message());
        // Started activities are cleared so that Screens.implicit sees the store intent and not
        // earlier ones.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Intent store = Screens.implicit();
        assertEquals("market://details?id=com.ixvivex.sderf", store.getDataString());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void blockedRoadReminderShowsAtMostOnceInTwoHours() throws Exception {
        Screens.grant();
        DashboardActivity dashboard = Screens.login("SDERF", "9000000002", null);
        // The road is stored under sid "reminder" so that the finally block can look it up and
        // delete it.
        String road = "{\"sid\":\"reminder\",\"distrct_code\":\"22\",\"roadtype\":\"1\",\"blockedfrom\":\"Mhow\",\"blockedto\":\"Indore\","
                + "\"latitude\":22.55,\"longitude\":75.76,\"tolatitude\":22.72,\"tolongitude\":75.86}";
        post("insertBlockedRoad", road);
        try {
            settle();
            Dialog reminder = ShadowDialog.getLatestDialog();
            assertEquals(dashboard.getString(R.string.please_check_some_road_are_blocked_or_not), message());
            Screens.press(DialogInterface.BUTTON_NEGATIVE);
            SharedPreferences preferences = dashboard.getSharedPreferences("shared_p", Context.MODE_PRIVATE);
            // After "Later", road_block holds the time of the next reminder. For example, now +
            // 7200000 ms (two hours) minus a reading taken a few ms later lies in (7140000,
            // 7200000], which allows up to a minute of test time.
            long twoHours = preferences.getLong("road_block", 0) - System.currentTimeMillis();
            assertTrue(twoHours > 7140000 && twoHours <= 7200000);

            Screens.open(DashboardActivity.class);
            settle();
            // Within the two hours a reopened dashboard shows no new dialog, so the latest one is
            // still the dismissed reminder.
            assertSame(reminder, ShadowDialog.getLatestDialog());

            // Moving the due time to now makes the next dashboard show the reminder again.
            preferences.edit().putLong("road_block", System.currentTimeMillis()).commit();
            Screens.open(DashboardActivity.class);
            settle();
            assertTrue(ShadowDialog.getLatestDialog() != reminder && ShadowDialog.getLatestDialog().isShowing());
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            Screens.press(DialogInterface.BUTTON_POSITIVE);
            Screens.started(RoadBlockListActivity.class);
        } finally {
            // The greedy leading .* keeps the digits of the last "block_id" in the reply, which is
            // then sent to clearBlockedRoad.
            String list = post("getBlockedRoadInfo", "{\"sid\":\"reminder\"}");
            String id = list.replaceAll(".*\"block_id\":\"(\\d+)\".*", "$1");
            post("clearBlockedRoad", "{\"block_id\":\"" + id + "\"}");
        }
    }

    @Test
    public void weatherPanelFillsFromTheLocationAndUnlocksTheCitizenTiles() {
        Screens.grant();
        Screens.locate(22.70, 75.90);
        DashboardActivity dashboard = Screens.login("CITIZEN", "9000000003", null);
        // Before any location is known, tile 24 only shows a toast and starts no screen.
        Screens.tile(dashboard, 24);
        assertEquals("Please wait for location.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        View panel = dashboard.findViewById(R.id.viewTemperature);
        Screens.until(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Indore", Screens.text(dashboard, R.id.textViewName));
        assertEquals("°C", Screens.text(dashboard, R.id.textViewTemperatureUnit));
        assertTrue(Screens.text(dashboard, R.id.textViewTemperature).matches("-?\\d+"));
        assertTrue(Screens.text(dashboard, R.id.textViewHumidity).matches("\\d+%"));
        assertTrue(Screens.text(dashboard, R.id.textViewWind).matches("\\d+ km/h"));
        // The expected date looks like "05 Mar, 2024 3:07:09 PM": day, short month, year and
        // 12-hour time with seconds.
        assertTrue(Screens.text(dashboard, R.id.textViewDate).matches("\\d\\d \\w{3}, \\d{4} \\d{1,2}:\\d\\d:\\d\\d [AP]M"));
        Class<?>[] screens = {MajorDamActivity.class, CurrentRainfallActivity.class, RainfallStationActivity.class,
                CurrentRainfallAlertActivity.class, CumulativeRainfallActivity.class};
        // Tiles 24 to 28 map to screens[id - 24], so tile 26 opens RainfallStationActivity; each
        // gets the resolved city "Indore" as its extra.
        for (int id = 24; id <= 28; id++) {
            Screens.tile(dashboard, id);
            assertEquals("Indore", Screens.started(screens[id - 24].asSubclass(android.app.Activity.class)).getStringExtra("global_key"));
        }
    }

    @Test
    public void languageSwitchRestartsInTheChosenLanguage() {
        DashboardActivity dashboard = Screens.login("CITIZEN", "9000000003", null);
        // The citizen login starts in Hindi. The negative button of the language dialog picks
        // English and restarts the dashboard.
        assertEquals("नागरिक लॉगिन", Screens.text(dashboard, R.id.textViewDesignation));
        shadowOf(dashboard).clickMenuItem(R.id.itemLanguage);
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("en", dashboard.getSharedPreferences("shared_p", Context.MODE_PRIVATE).getString("lng", null));
        assertTrue(dashboard.isFinishing());
        DashboardActivity english = Screens.next(DashboardActivity.class);
        assertEquals("Citizen Login", Screens.text(english, R.id.textViewDesignation));
    }

    @Test
    public void logoutClearsTheStoredLoginAndTheSession() throws Exception {
        DashboardActivity dashboard = Screens.login("PATWARI", "1001", null);
        // The token is read before logout, so the server can be asked whether it still takes it.
        String token = Screens.database().getToken();
        // Tile 12 asks to confirm logout, and the positive button confirms it.
        Screens.tile(dashboard, 12);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Screens.until(() -> dashboard.isFinishing());
        Screens.next(LoginActivity.class);
        assertNull(Screens.database().getLogin());
        // The token is now rejected by the server, not just forgotten by the app.
        assertTrue(post("fillDistrict", null, token).contains("Session expired"));
    }

    @Test
    public void sessionExpiredReplyLogsOut() {
        Screens.grant();
        // A stored login with a token the server does not know makes the dashboard's first request
        // return a session-expired reply.
        Screens.database().login(new Login("Old Session", "9000000001", "E1001", "SDERF", "Bhopal", "9", "Platoon Commander",
                "32", "Bhopal Zone", "1", "Alpha Team Bhopal", "1"), "no-such-session");
        DashboardActivity dashboard = Screens.open(DashboardActivity.class);
        // The delayed start-up work runs first, then the logout caused by the reply is awaited.
        Screens.wait(600);
        Screens.until(() -> dashboard.isFinishing());
        assertNull(Screens.database().getLogin());
        Screens.started(LoginActivity.class);
    }

    @Test
    public void aboutDialogLinksToTheWebsite() {
        DashboardActivity dashboard = Screens.login("REVENUE", "revenue", "revenue123");
        shadowOf(dashboard).clickMenuItem(R.id.itemAbout);
        Dialog about = ShadowDialog.getLatestDialog();
        TextView web = about.findViewById(R.id.textViewWeb);
        assertEquals(dashboard.getString(R.string.open_website), web.getText().toString());
        web.performClick();
        Intent site = Screens.implicit();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(dashboard.getString(R.string.map_it_website), site.getDataString());
    }

    /**
     * Collects the tile ids shown in grid order and compares them as a space-separated string, for
     * example "22 9 11" for the chief engineer. Where screens has a non-null class at the same
     * index, the tile is tapped and that screen must start. The first logout makes each call start
     * from a fresh login.
     */
    private static void tiles(String type, String user, String password, String ids, Class<?>... screens) {
        Screens.database().logout();
        DashboardActivity dashboard = Screens.login(type, user, password);
        GridView grid = dashboard.findViewById(R.id.gridView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            int id = ((DBMenu) grid.getAdapter().getItem(i)).getId();
            shown.append(id).append(' ');
            if (i >= screens.length || screens[i] == null) continue;
            Screens.tile(dashboard, id);
            Intent started = Screens.started(screens[i].asSubclass(android.app.Activity.class));
            // Only tiles 1 and 2 pass their id as the int extra; other tiles are checked only by
            // the class started.
            if (id <= 2) assertEquals(id, started.getIntExtra("global_key", 0));
        }
        assertEquals(ids, shown.toString().trim());
    }

    private static String message() {
        // Reads the body text of the most recent dialog through the platform message view id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets the permission check posted on resume run, then waits for the app's requests to be answered. */
    private static void settle() {
        Screens.wait(600);
        Screens.settle();
    }

    private static String post(String path, String body) throws Exception {
        return post(path, body, Screens.database().getToken());
    }

    /** A call to the stub server as the app makes it, with the session token. */
    private static String post(String path, String body, String token) throws Exception {
        // The base URL comes from the "sderf.api" system property and the path is the API method
        // name.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("sderf.api") + path).openConnection();
        connection.setRequestProperty("TOKEN", token);
        // With a body, setDoOutput and writing to the output stream make this a POST; without one,
        // it stays a GET.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request; an HTTP error status throws an IOException
        // here instead of returning a body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
