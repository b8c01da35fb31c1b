package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.MultiSpinnerActivity;
import com.ixvivex.sderf.core.SpinnerItem;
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
        DashboardActivity dashboard = Screens.login("SDERF", "9000000002", null);
        shadowOf(dashboard).clickMenuItem(R.id.itemProfile);
        ProfileActivity profile = Screens.next(ProfileActivity.class);
        assertEquals("Indore", row(profile, R.id.linearLayoutDistrict));
        Screens.settle();
        Screens.pick(profile, R.id.linearLayoutDistrict, "seh", "Sehore");
        Screens.pick(profile, R.id.linearLayoutDesignation, "deputy d", "Deputy Director");
        Screens.pick(profile, R.id.linearLayoutCharge, "jab", "Jabalpur Zone");
        Screens.pick(profile, R.id.linearLayoutTeam, "delta", "Delta Team Sehore");
        assertEquals("Sehore", row(profile, R.id.linearLayoutDistrict));
        ((EditText) profile.findViewById(R.id.editTextName)).setText("Amit Kumar Verma");
        profile.findViewById(R.id.buttonSubmit).performClick();
        Screens.until(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        Login login = Screens.database().getLogin();
        assertEquals("Amit Kumar Verma Sehore 41 Deputy Director 37 Jabalpur Zone 3 Delta Team Sehore 4 9000000002 SDERF",
                String.join(" ", login.getName(), login.getDistrict(), login.getDistrictCode(), login.getDesignation(),
                        login.getDesignationId(), login.getCharge(), login.getChargeId(), login.getTeam(), login.getTeamId(),
                        login.getMobile(), login.getType()));
    }

    @Test
    public void eachRoleOpensItsOwnProfile() {
        shadowOf(Screens.login("CITIZEN", "9000000003", null)).clickMenuItem(R.id.itemProfile);
        Activity citizen = Screens.next(com.ixvivex.sderf.citizen.ProfileActivity.class);
        assertEquals("Sunita Patel 9000000003", text(citizen, R.id.textViewName) + " " + text(citizen, R.id.textViewMobileNo));

        Screens.database().logout();
        Screens.tile(Screens.login("REVENUE", "revenue", "revenue123"), 18);
        Activity revenue = Screens.next(com.ixvivex.sderf.revenue.ProfileActivity.class);
        assertEquals("Rajesh Gupta 9000000005 Bhopal", text(revenue, R.id.textViewName) + " "
                + text(revenue, R.id.textViewMobileNo) + " " + text(revenue, R.id.textViewDistrict));

        Screens.database().logout();
        shadowOf(Screens.login("PATWARI", "1001", null)).clickMenuItem(R.id.itemProfile);
        Activity patwari = Screens.next(com.ixvivex.sderf.patwari.ProfileActivity.class);
        assertEquals("Mohan Lal BH-0901 12 RI-901 Huzur", String.join(" ", text(patwari, R.id.textViewName),
                text(patwari, R.id.textViewBhuCode), text(patwari, R.id.textViewHalkaNo),
                text(patwari, R.id.textViewRiCircleCode), text(patwari, R.id.textViewTehsil)));

        Screens.database().logout();
        shadowOf(Screens.login("WRD", "chiefengineer", "wrd123")).clickMenuItem(R.id.itemProfile);
        Activity wrd = Screens.next(com.ixvivex.sderf.wrd.ProfileActivity.class);
        ((EditText) wrd.findViewById(R.id.editTextName)).setText("Anil Kumar Mishra");
        wrd.findViewById(R.id.buttonSubmit).performClick();
        Screens.until(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Anil Kumar Mishra", Screens.database().getLogin().getName());
        Screens.database().logout();
        Screens.login("WRD", "chiefengineer", "wrd123");
        assertEquals("Anil Kumar Mishra", Screens.database().getLogin().getName());
    }

    @Test
    public void multiChoicePickerReturnsTheCheckedItems() {
        Screens.tile(Screens.login("REVENUE", "revenue", "revenue123"), 16);
        FormGhaActivity form = Screens.next(FormGhaActivity.class);
        Screens.settle();
        Screens.pick(form, R.id.linearLayoutTehsil, "huz", "Huzur");
        Screens.settle();
        form.findViewById(R.id.linearLayoutVillage).performClick();
        Intent request = Screens.started(MultiSpinnerActivity.class);
        MultiSpinnerActivity picker = Screens.open(MultiSpinnerActivity.class, request);
        EditText search = picker.findViewById(R.id.editTextSearch);
        ListView list = picker.findViewById(R.id.listView);
        search.setText("PHAN");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox).performClick();
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox).performClick();
        picker.findViewById(R.id.fab).performClick();
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Ratibad,Phanda", text(form, R.id.textViewVillages));
    }

    @Test
    public void listsComeFromTheCacheFirstThenFromTheServer() {
        shadowOf(Screens.login("SDERF", "9000000001", null)).clickMenuItem(R.id.itemProfile);
        ProfileActivity profile = Screens.next(ProfileActivity.class);
        Screens.settle();
        Screens.database().CLEAR_TEAM();
        Screens.database().ADD_TEAM(new SpinnerItem("9", "Old Team"));
        int dialogs = ShadowDialog.getShownDialogs().size();
        List<String> fills = new ArrayList<>();
        Utility.fillTeam(profile, (list, code) -> {
            StringBuilder names = new StringBuilder(code + ":");
            for (SpinnerItem item : list) names.append(' ').append(item.getValue());
            fills.add(names.toString());
        });
        assertEquals("[1: Old Team]", fills.toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        Screens.settle();
        assertEquals("[1: Old Team, 2: Alpha Team Bhopal Bravo Team Indore Charlie Team Jabalpur Delta Team Sehore]", fills.toString());
        assertEquals(4, Screens.database().GET_TEAM().size());
    }

    private static String row(Activity screen, int id) {
        return ((TextView) ((android.view.ViewGroup) screen.findViewById(id)).getChildAt(0)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
