/*
 * Checks where the splash screen leads: with no stored login it opens the login screen and
 * finishes itself, and with a login already stored in the test database it starts the dashboard.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixvivex.sderf.core.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Test
    public void splashOpensLoginWithoutStoredLogin() {
        Activity welcome = Screens.open(WelcomeActivity.class);
        Screens.wait(1000);
        Screens.next(LoginActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void splashOpensDashboardForStoredLogin() {
        // The login is stored before the splash opens so that the splash finds it.
        Screens.database().login(new Login("Asha Verma", "9876543210"), "token");
        Screens.open(WelcomeActivity.class);
        Screens.wait(1000);
        Screens.started(DashboardActivity.class);
    }
}
