package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvivex.sderf.core.SpinnerActivity;
import com.ixvivex.sderf.core.SqLite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Runs the app's screens under Robolectric as a user taps through them, against the stub server.
 */
public final class Screens {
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
     * Taps a picker row of screen, types search in the single-choice picker it opens, taps the one item
     * left, which must be choice, and hands the picker's answer back to screen.
     */
    public static void pick(Activity screen, int row, String search, String choice) {
        screen.findViewById(row).performClick();
        Intent request = started(SpinnerActivity.class);
        SpinnerActivity picker = open(SpinnerActivity.class, request);
        ((EditText) picker.findViewById(R.id.editTextSearch)).setText(search);
        ListView list = picker.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(choice, ((TextView) item).getText().toString());
        item.performClick();
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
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
}
