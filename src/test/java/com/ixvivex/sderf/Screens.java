package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvivex.sderf.core.MultiSpinnerActivity;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SqLite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Runs the app's screens under Robolectric as a user taps through them, against the stub server.
 */
public final class Screens {
    /** The permissions the dashboard asks for. */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES};

    private Screens() {
    }

    /** Starts the stub server once per JVM; the app's address settings then point at it. */
    public static String server() {
        return StubServer.start();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        server();
        forgetOtherTests();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the app started last, created and resumed as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        return open(type, started(type));
    }

    /** The intent of the screen the app started last, which must be of the given type. */
    public static Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Logs in through the app's own login screen (the box tagged type) and, for mobile numbers and
     * patwari names, its OTP screen with the OTP the stub server printed; returns the dashboard.
     */
    public static DashboardActivity login(String type, String user, String password) {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.linearLayoutButton).findViewWithTag(type).performClick();
        ((EditText) login.findViewById(R.id.editTextMobile)).setText(user);
        if (password != null)
            ((TextInputLayout) login.findViewById(R.id.textInputLayoutPassword)).getEditText().setText(password);
        login.findViewById(R.id.buttonGetOTP).performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        if (password == null) {
            OTPActivity otp = next(OTPActivity.class);
            for (char digit : StubServer.lastOtp(user).toCharArray())
                otp.findViewById(R.id.keyBoard).findViewWithTag(String.valueOf(digit)).performClick();
            until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        }
        return next(DashboardActivity.class);
    }

    /** The app's database, as the app sees it in this test. */
    public static SqLite database() {
        forgetOtherTests();
        return SqLite.instance(RuntimeEnvironment.getApplication());
    }

    private static Object application;

    /**
     * A new test (a new application) starts from the stub server's seed data, and without the database and session
     * token the app keeps in static fields.
     */
    private static void forgetOtherTests() {
        if (application == RuntimeEnvironment.getApplication())
            return;
        application = RuntimeEnvironment.getApplication();
        // Requests an earlier test left running are answered and handled first, in that test's app.
        for (long end = System.currentTimeMillis() + 10000; requestsRunning() && System.currentTimeMillis() < end; )
            Thread.yield();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        StubServer.reset();
        try {
            for (String name : new String[]{"sqLite", "key"}) {
                Field field = SqLite.class.getDeclaredField(name);
                field.setAccessible(true);
                if (field.get(null) instanceof SqLite) ((SqLite) field.get(null)).close();
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, while the stub server answers, until done holds (at most 10 s). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until every request the app has started is answered and its answer handled: ApiCaller
     * runs each on a pool thread of its own, which then waits for a next task.
     */
    public static void settle() {
        until(() -> !requestsRunning());
    }

    private static boolean requestsRunning() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getName().startsWith("pool-")
                && Arrays.stream(thread.getValue()).noneMatch(frame -> frame.getMethodName().equals("getTask")));
    }

    /**
     * Taps a view of screen until it starts a screen for a result (a picker opens once its list has come) and opens
     * that one from a copy of its intent: Android hands extras on as copies, Robolectric by reference (and
     * core.SpinnerAdapter.filter rewrites the list it is handed in place).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T request(Activity screen, int view) {
        until(() -> {
            screen.findViewById(view).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return (T) open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), copy(intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a screen opened by request to finish and hands a copy of its result back to screen. */
    public static void answer(Activity screen, Activity opened) {
        until(opened::isFinishing);
        shadowOf(screen).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(),
                copy(shadowOf(opened).getResultIntent()));
        wait(100);
    }

    private static Intent copy(Intent intent) {
        if (intent == null)
            return null;
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Taps a picker field of screen and, in the single- or multi-choice picker it opens, picks the rows showing these
     * names; hands the choice back to screen.
     */
    public static void pick(Activity screen, int field, String... names) {
        Activity picker = request(screen, field);
        boolean multi = picker instanceof MultiSpinnerActivity;
        ListView list = picker.findViewById(R.id.listView);
        List<String> left = new ArrayList<>(Arrays.asList(names));
        for (int i = 0; i < list.getCount(); i++)
            if (left.remove(((SpinnerItem) list.getItemAtPosition(i)).getValue())) {
                View row = list.getAdapter().getView(i, null, list);
                (multi ? row.findViewById(R.id.checkBox) : row).performClick();
            }
        assertTrue("no " + left + " to pick", left.isEmpty());
        if (multi)
            picker.findViewById(R.id.fab).performClick();
        answer(screen, picker);
    }

    /** Lets the app's clock run for ms, running what falls due. */
    public static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The texts shown on a screen, in view order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** Taps the dashboard's tile with this id, as the grid shows it. */
    public static void tile(DashboardActivity dashboard, int id) {
        GridView grid = dashboard.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((DBMenu) grid.getAdapter().getItem(i)).getId() == id) {
                grid.getAdapter().getView(i, null, grid).performClick();
                return;
            }
        throw new AssertionError("no tile " + id);
    }

    /** Grants the app the permissions the dashboard asks for. */
    public static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** The device is at this point: the location provider is on and has this fix. */
    public static void locate(double lat, double lng) {
        ShadowLocationManager shadow = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadow.simulateLocation(location);
    }

    /** What a stand-in keeps (the camera of a screen, the markers and overlays of a map) and has no getter for. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The map a map view shows, once it is ready. */
    public static GoogleMap map(MapView view) {
        GoogleMap[] map = {null};
        view.getMapAsync(ready -> map[0] = ready);
        until(() -> map[0] != null);
        return map[0];
    }

    /** The intent of the outside screen the app started last. */
    public static Intent implicit() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    /** The user is back on this screen from the one on top of it. */
    public static void back(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Waits until the server has answered the screen's calls (no "please wait" dialog shows). */
    public static void served() {
        wait(50);
        until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
    }

    /** The dialog this screen shows, the last one if more. */
    public static Dialog dialog(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && context != activity) context = ((ContextWrapper) context).getBaseContext();
            if (dialogs.get(i).isShowing() && context == activity) return dialogs.get(i);
        }
        throw new AssertionError("no dialog on " + texts(activity));
    }

    /** Taps OK on the dialog this screen shows and returns its message. */
    public static String ok(Activity activity) {
        Dialog dialog = dialog(activity);
        TextView message = dialog.findViewById(android.R.id.message);
        button(dialog, Dialog.BUTTON_POSITIVE).performClick();
        wait(0);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for the screen's "Successfully saved" dialog, taps its OK and returns its message. */
    public static String saved(Activity activity) {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Successfully saved".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ok(activity);
    }

    /** Taps a button of the dialog shown last and lets its handler run. */
    public static void press(int which) {
        button(ShadowDialog.getLatestDialog(), which).performClick();
        wait(1);
    }

    private static Button button(Dialog dialog, int which) {
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
    }

    /** Taps a button of the form and checks the message it shows (the first check a field fails). */
    public static void submit(Activity form, int button, String message) {
        form.findViewById(button).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** The text a view of the screen shows: a text view's own, or a picker field's (its first child's). */
    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /** The text a view in this row (or other part of a screen) shows, read as text(Activity, int) reads it. */
    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0))).getText().toString();
    }

    /** Types each text into the field before it: ids and texts in turn. */
    public static void type(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) screen.findViewById((int) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }
}
