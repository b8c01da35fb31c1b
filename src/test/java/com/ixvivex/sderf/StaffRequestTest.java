package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J14 an instruction to a team, J15 a resource request. */
@RunWith(RobolectricTestRunner.class)
public class StaffRequestTest {
    @Test
    public void staffSendsInstructionToTeamWithSpeech() {
        IncidentTest.tile(Screens.login("SDERF", "9000000001", null), 4);
        InstructionActivity screen = Screens.next(InstructionActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.cardViewIncidentBox).getVisibility());
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Utility.select(screen, R.string.team), ShadowToast.getTextOfLatestToast());
        IncidentTest.pick(screen, R.id.linearLayoutTeam, "Alpha Team Bhopal");
        EditText text = screen.findViewById(R.id.editTextInstruction);
        text.setText("Move two boats to Ratibad");
        IncidentTest.recognizer();
        screen.findViewById(R.id.cardViewSpeak).performClick();
        IncidentTest.speak(screen, "before dark");
        assertEquals("Move two boats to Ratibad before dark", text.getText().toString());
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Instruction sent to Alpha Team Bhopal", IncidentTest.saved());
        IncidentTest.ok();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void staffRequestsResourcesOneTypeAfterAnother() {
        IncidentTest.tile(Screens.login("SDERF", "9000000001", null), 5);
        RequestActivity screen = Screens.next(RequestActivity.class);
        Screens.until(() -> !Screens.database().GET_RESOURCE_TYPE().isEmpty());
        EditText remark = screen.findViewById(R.id.editTextRemark);
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Utility.check(screen, R.string.remark), ShadowToast.getTextOfLatestToast());
        remark.setText("For the flooded villages of Huzur");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Utility.select(screen, R.string.resource_type), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.cardViewAddType).performClick();
        Intent intent = Screens.started(ResourceTypeActivity.class);
        ResourceTypeActivity types = Screens.open(ResourceTypeActivity.class, parcelled(intent));
        ListView list = types.findViewById(R.id.listView);
        ((EditText) types.findViewById(R.id.editTextSearch)).setText("boat");
        assertEquals(1, list.getAdapter().getCount());
        View boat = list.getAdapter().getView(0, null, list);
        boat.findViewById(R.id.checkBox).performClick();
        boat.findViewById(R.id.imageViewPlus).performClick();
        ((EditText) types.findViewById(R.id.editTextSearch)).setText("ambulance");
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewPlus).performClick();
        types.findViewById(R.id.fab).performClick();
        shadowOf(screen).receiveResult(intent, shadowOf(types).getResultCode(), parcelled(shadowOf(types).getResultIntent()));

        ListView chosen = screen.findViewById(R.id.myListView);
        assertEquals(2, chosen.getAdapter().getCount());
        assertEquals("2", IncidentTest.text(chosen.getAdapter().getView(0, null, chosen), R.id.textViewNumber));
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Request added successfully", IncidentTest.saved());
        assertEquals(0, chosen.getAdapter().getCount());
        IncidentTest.ok();
        assertTrue(screen.isFinishing());
    }

    /** The intent as the other screen gets it: Android hands extras on as copies, which Robolectric leaves out. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
