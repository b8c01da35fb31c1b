/*
 * Exercises each role's profile screen and the pickers behind its fields, against the stub server.
 * Single-choice fields are filled through search. It opens the SpinnerActivity with
 * Screens.request, narrows the list to one row and hands that choice back with Screens.answer. The
 * multi-choice village picker is driven row by row instead. One test shows that Utility.fillTeam
 * calls back twice, first with the cached teams and then with the server's, which replace the
 * cache. Screens.settle between steps waits until the lookup lists a screen requests have arrived.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.MultiSpinnerActivity;
import com.ixvivex.sderf.core.SpinnerActivity;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SpinnerManager;
import com.ixvivex.sderf.core.Utility;
import com.ixvivex.sderf.revenue.FormGhaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J9 the profile screens and J10 the pickers, with the cached lookup lists they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void staffEditsTheProfileThroughThePickers() {
        // The second seeded staff number is used here, whose district starts as Indore.
        DashboardActivity dashboard = Screens.login("SDERF", "9000000002", null);
        shadowOf(dashboard).clickMenuItem(R.id.itemProfile);
        ProfileActivity profile = Screens.next(ProfileActivity.class);
        assertEquals("Indore", Screens.text(profile, R.id.linearLayoutDistrict));
        // Settling first lets the lookup lists the profile requests arrive before any picker is
        // opened.
        Screens.settle();
        // Each search text matches exactly one row; for example "seh" leaves only Sehore.
        search(profile, R.id.linearLayoutDistrict, "seh", "Sehore");
        search(profile, R.id.linearLayoutDesignation, "deputy d", "Deputy Director");
        search(profile, R.id.linearLayoutCharge, "jab", "Jabalpur Zone");
        search(profile, R.id.linearLayoutTeam, "delta", "Delta Team Sehore");
        assertEquals("Sehore", Screens.text(profile, R.id.linearLayoutDistrict));
        Screens.type(profile, R.id.editTextName, "Amit Kumar Verma");
        profile.findViewById(R.id.buttonSubmit).performClick();
        Screens.until(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        Login login = Screens.database().getLogin();
        // Each picked name is stored together with the code of its item, while mobile and type
        // stay as they were at login.
        assertEquals("Amit Kumar Verma Sehore 41 Deputy Director 37 Jabalpur Zone 3 Delta Team Sehore 4 9000000002 SDERF",
                String.join(" ", login.getName(), login.getDistrict(), login.getDistrictCode(), login.getDesignation(),
                        login.getDesignationId(), login.getCharge(), login.getChargeId(), login.getTeam(), login.getTeamId(),
                        login.getMobile(), login.getType()));
    }

    @Test
    public void eachRoleOpensItsOwnProfile() {
        // Each role has its own ProfileActivity class in its role's package.
        shadowOf(Screens.login("CITIZEN", "9000000003", null)).clickMenuItem(R.id.itemProfile);
        Activity citizen = Screens.next(com.ixvivex.sderf.citizen.ProfileActivity.class);
        assertEquals("Sunita Patel 9000000003", Screens.text(citizen, R.id.textViewName) + " "
                + Screens.text(citizen, R.id.textViewMobileNo));

        Screens.database().logout();
        // The revenue user reaches its profile from dashboard tile 18, not from the menu.
        Screens.tile(Screens.login("REVENUE", "revenue", "revenue123"), 18);
        Activity revenue = Screens.next(com.ixvivex.sderf.revenue.ProfileActivity.class);
        assertEquals("Rajesh Gupta 9000000005 Bhopal", Screens.text(revenue, R.id.textViewName) + " "
                + Screens.text(revenue, R.id.textViewMobileNo) + " " + Screens.text(revenue, R.id.textViewDistrict));

        Screens.database().logout();
        shadowOf(Screens.login("PATWARI", "1001", null)).clickMenuItem(R.id.itemProfile);
        Activity patwari = Screens.next(com.ixvivex.sderf.patwari.ProfileActivity.class);
        assertEquals("Mohan Lal BH-0901 12 RI-901 Huzur", String.join(" ", Screens.text(patwari, R.id.textViewName),
                Screens.text(patwari, R.id.textViewBhuCode), Screens.text(patwari, R.id.textViewHalkaNo),
                Screens.text(patwari, R.id.textViewRiCircleCode), Screens.text(patwari, R.id.textViewTehsil)));

        Screens.database().logout();
        shadowOf(Screens.login("WRD", "chiefengineer", "wrd123")).clickMenuItem(R.id.itemProfile);
        Activity wrd = Screens.next(com.ixvivex.sderf.wrd.ProfileActivity.class);
        Screens.type(wrd, R.id.editTextName, "Anil Kumar Mishra");
        wrd.findViewById(R.id.buttonSubmit).performClick();
        Screens.until(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Anil Kumar Mishra", Screens.database().getLogin().getName());
        // Logging out and back in reads the user from the server again, so the new name must have
        // been saved there as well as locally.
        Screens.database().logout();
        Screens.login("WRD", "chiefengineer", "wrd123");
        assertEquals("Anil Kumar Mishra", Screens.database().getLogin().getName());
    }

    @Test
    public void multiChoicePickerReturnsTheCheckedItems() {
        Screens.tile(Screens.login("REVENUE", "revenue", "revenue123"), 16);
        FormGhaActivity form = Screens.next(FormGhaActivity.class);
        // The first settle waits for the tehsil list; the one after picking Huzur waits for that
        // tehsil's villages.
        Screens.settle();
        search(form, R.id.linearLayoutTehsil, "huz", "Huzur");
        Screens.settle();
        MultiSpinnerActivity picker = Screens.request(form, R.id.linearLayoutVillage);
        EditText search = picker.findViewById(R.id.editTextSearch);
        ListView list = picker.findViewById(R.id.listView);
        // "PHAN" matches Phanda, so the search ignores case.
        search.setText("PHAN");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox).performClick();
        search.setText("");
        // With the search cleared both villages show again, and the first row is now the other
        // village, which is checked second.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox).performClick();
        picker.findViewById(R.id.fab).performClick();
        Screens.answer(form, picker);
        // The checked names are joined with commas in list order, not in the order they were
        // checked: Phanda was checked first but comes last.
        assertEquals("Ratibad,Phanda", Screens.text(form, R.id.textViewVillages));
    }

    @Test
    public void listsComeFromTheCacheFirstThenFromTheServer() {
        shadowOf(Screens.login("SDERF", "9000000001", null)).clickMenuItem(R.id.itemProfile);
        ProfileActivity profile = Screens.next(ProfileActivity.class);
        Screens.settle();
        // The cached teams are replaced by a single item, so the cached callback can be told apart
        // from the server's.
        Screens.database().CLEAR_TEAM();
        Screens.database().ADD_TEAM(new SpinnerItem("9", "Old Team"));
        // The dialog count is kept to show that filling from the cache opens no "please wait"
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        List<String> fills = new ArrayList<>();
        Utility.fillTeam(profile, (list, code) -> {
            StringBuilder names = new StringBuilder(code + ":");
            for (SpinnerItem item : list) names.append(' ').append(item.getValue());
            fills.add(names.toString());
        });
        // The first callback arrives before fillTeam returns, with code 1 and only the cached
        // item.
        assertEquals("[1: Old Team]", fills.toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        Screens.settle();
        // Once the request is answered, a second callback with code 2 brings the server's four
        // teams.
        assertEquals("[1: Old Team, 2: Alpha Team Bhopal Bravo Team Indore Charlie Team Jabalpur Delta Team Sehore]", fills.toString());
        // The cache now holds exactly the server's four teams; the old item is gone.
        assertEquals(4, Screens.database().GET_TEAM().size());
    }

    @Test
    public void pickerOpensWithItemsSetAfterItWasMade() {
        // LoginActivity serves only as the context and as the host of a fragment for the second
        // constructor.
        LoginActivity screen = Screens.open(LoginActivity.class);
        View view = new View(screen), other = new View(screen);
        Fragment fragment = new Fragment();
        screen.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        // Items are set after the manager has been built, by the activity constructor here and the
        // fragment constructor below; a click on either view must still start SpinnerActivity.
        new SpinnerManager(view, 9, screen, new ArrayList<>()).setSpinnerItems(List.of(new SpinnerItem("1", "One")));
        new SpinnerManager(other, 9, screen, fragment, new ArrayList<>()).setSpinnerItems(List.of(new SpinnerItem("1", "One")));
        view.performClick();
        Screens.started(SpinnerActivity.class);
        other.performClick();
        Screens.started(SpinnerActivity.class);
    }

    /** Types search in the single-choice picker behind a field: the one row left must show choice, which is picked. */
    private static void search(Activity screen, int field, String search, String choice) {
        // request keeps tapping the field until the picker starts, which happens only once its
        // list has come.
        SpinnerActivity picker = Screens.request(screen, field);
        Screens.type(picker, R.id.editTextSearch, search);
        ListView list = picker.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        // The row view is itself the TextView that shows the item's name.
        assertEquals(choice, ((TextView) item).getText().toString());
        item.performClick();
        Screens.answer(screen, picker);
    }
}
