/*
 * Drives the login screen under Robolectric against the stub server. The first test logs in as
 * each user type through Screens.login and checks the stored Login field by field. The second
 * reads the form's own checks and the server's refusals from toasts. The third types a wrong OTP
 * before the right one. Toast counts add up over a whole test, so each wait on shownToastCount
 * depends on every step before it. Each test gets a new application, and Screens resets the stub
 * server's data and the app's database before the first screen opens.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvivex.sderf.core.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** J2 log in by user type and J3 the OTP screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void eachUserTypeLogsInAsItsRole() {
        // getLogin is read right after each login, so each assertion sees the user who has just
        // logged in.
        Screens.login("SDERF", "9000000001", null);
        Login staff = Screens.database().getLogin();
        // Nine getters are joined with single spaces, and several values contain spaces
        // themselves, so only the whole string is compared and a field boundary cannot be told
        // apart from a space.
        assertEquals("Ravi Sharma 9000000001 SDERF E1001 Bhopal Platoon Commander 32 Bhopal Zone Alpha Team Bhopal",
                String.join(" ", staff.getName(), staff.getMobile(), staff.getType(), staff.getEmpNo(), staff.getDistrict(),
                        staff.getDesignation(), staff.getDesignationId(), staff.getCharge(), staff.getTeam()));

        // A null password sends Screens.login through the OTP screen, as for PATWARI and CITIZEN;
        // REVENUE and WRD pass a password and go straight to the dashboard.
        relogin("PATWARI", "1001", null);
        Login patwari = Screens.database().getLogin();
        assertTrue(patwari.isPatwari());
        assertEquals("BH-0901 12 RI-901 Huzur Bhopal", String.join(" ", patwari.getBhuCode(), patwari.getHalkaNo(),
                patwari.getRiCircleCode(), patwari.getTehsil(), patwari.getDistrict()));
        // The two strings are concatenated, so a patwari must have an empty designation and an
        // empty designation id for the sum to be "".
        assertEquals("", patwari.getDesignation() + patwari.getDesignationId());

        relogin("CITIZEN", "9000000003", null);
        assertTrue(Screens.database().getLogin().isCitizen());

        relogin("REVENUE", "revenue", "revenue123");
        Login revenue = Screens.database().getLogin();
        assertTrue(revenue.isRevenue());
        assertEquals("Rajesh Gupta Bhopal", revenue.getName() + " " + revenue.getDistrict());

        relogin("WRD", "chiefengineer", "wrd123");
        // For this login the stored type is "3", not the WRD tag of the box that was tapped.
        assertEquals("3", Screens.database().getLogin().getType());
    }

    @Test
    public void formChecksItsFieldsAndShowsServerRefusals() {
        LoginActivity login = Screens.open(LoginActivity.class);
        View boxes = login.findViewById(R.id.linearLayoutButton);
        EditText user = login.findViewById(R.id.editTextMobile);
        TextInputLayout password = login.findViewById(R.id.textInputLayoutPassword);

        boxes.findViewWithTag("SDERF").performClick();
        // The SDERF box hides the password field, because this type logs in by OTP.
        assertEquals(View.GONE, password.getVisibility());
        assertEquals("Login AS SDERF", Screens.text(login, R.id.textViewTitle));
        user.setText("900000000");
        submit(login);
        // The nine-digit number fails the form's own check, which shows its toast at once, so no
        // wait is needed here.
        assertEquals(check(login, R.string.mobile_number), ShadowToast.getTextOfLatestToast());
        user.setText("9999999999");
        submit(login);
        // The count is two: the local check's toast and the server's refusal, which only shows
        // once until has run the looper while the stub answers.
        Screens.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("This mobile number is not registered with SDERF", ShadowToast.getTextOfLatestToast());

        login.onBackPressed();
        assertEquals(View.VISIBLE, boxes.getVisibility());
        boxes.findViewWithTag("REVENUE").performClick();
        assertEquals(View.VISIBLE, password.getVisibility());
        // Going back and choosing another type empties the user field.
        assertEquals("", user.getText().toString());
        submit(login);
        assertEquals(check(login, R.string.username), ShadowToast.getTextOfLatestToast());
        user.setText("revenue");
        submit(login);
        assertEquals(check(login, R.string.password), ShadowToast.getTextOfLatestToast());
        password.getEditText().setText("wrong");
        submit(login);
        // This is the fifth toast: the two from the SDERF part, the username and password checks,
        // then the server's refusal.
        Screens.until(() -> ShadowToast.shownToastCount() == 5);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());

        login.onBackPressed();
        boxes.findViewWithTag("PATWARI").performClick();
        assertEquals(login.getString(R.string.enter_patwari_username), user.getHint().toString());
        assertEquals(View.GONE, password.getVisibility());
        submit(login);
        assertEquals(check(login, R.string.patwari_username), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts started another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongOtpShakesAndTheUserRetries() {
        LoginActivity login = Screens.open(LoginActivity.class);
        login.findViewById(R.id.linearLayoutButton).findViewWithTag("CITIZEN").performClick();
        Screens.type(login, R.id.editTextMobile, "9000000003");
        submit(login);
        Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        OTPActivity otpScreen = Screens.next(OTPActivity.class);
        String otp = StubServer.lastOtp("9000000003");
        // The code differs from the stub's OTP: "0000", or "1111" if the OTP is itself "0000".
        String wrong = otp.equals("0000") ? "1111" : "0000";
        type(otpScreen, wrong);
        Screens.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Wrong OTP, please try again", ShadowToast.getTextOfLatestToast());
        // A wrong OTP stores no login.
        assertNull(Screens.database().getLogin());
        // Advances the main looper's clock by 2000 ms, so work the app posted after the wrong OTP
        // runs before the retry.
        Screens.wait(2000);
        type(otpScreen, otp);
        Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Screens.started(DashboardActivity.class);
        assertEquals("Sunita Patel", Screens.database().getLogin().getName());
    }

    /**
     * Logs out first, so getLogin afterwards returns the user of this login.
     */
    private static void relogin(String type, String user, String password) {
        Screens.database().logout();
        Screens.login(type, user, password);
    }

    private static void submit(LoginActivity login) {
        login.findViewById(R.id.buttonGetOTP).performClick();
    }

    private static void type(OTPActivity otp, String pin) {
        // Each digit is entered by clicking the keypad key tagged with that digit, in order.
        for (char digit : pin.toCharArray())
            otp.findViewById(R.id.keyBoard).findViewWithTag(String.valueOf(digit)).performClick();
    }

    private static String check(LoginActivity login, int field) {
        // The expected toast is please_check with its '#' replaced by the field's own name.
        return login.getString(R.string.please_check).replace("#", login.getString(field));
    }
}
