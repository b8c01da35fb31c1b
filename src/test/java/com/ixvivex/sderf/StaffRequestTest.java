/*
 * Two staff tasks are driven here under Robolectric after logging in, through to their saved
 * message. In the instruction task a team is picked and the typed text is extended by a faked
 * speech result. In the resource task, types are picked and counted on a second screen, whose
 * answer is handed back. Each test first submits an incomplete form to check which refusal comes
 * first. recognizer must run before the speak card is clicked, and speak answers the intent that
 * click started.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** J14 an instruction to a team, J15 a resource request. */
@RunWith(RobolectricTestRunner.class)
public class StaffRequestTest {
    @Test
    public void staffSendsInstructionToTeamWithSpeech() {
        Screens.tile(Screens.login("SDERF", "9000000001", null), 4);
        InstructionActivity screen = Screens.next(InstructionActivity.class);
        // The incident box must stay hidden on this screen.
        assertEquals(View.GONE, screen.findViewById(R.id.cardViewIncidentBox).getVisibility());
        // An empty submit must be refused with the select-team message, so the team is the first
        // field checked.
        Screens.submit(screen, R.id.buttonSubmit, Utility.select(screen, R.string.team));
        Screens.pick(screen, R.id.linearLayoutTeam, "Alpha Team Bhopal");
        EditText text = screen.findViewById(R.id.editTextInstruction);
        text.setText("Move two boats to Ratibad");
        // Without this registration the speak click below would start an intent that no activity
        // resolves.
        recognizer();
        screen.findViewById(R.id.cardViewSpeak).performClick();
        // The heard words are joined after the typed text with one space: "Move two boats to
        // Ratibad" and "before dark" give the line asserted next.
        speak(screen, "before dark");
        assertEquals("Move two boats to Ratibad before dark", text.getText().toString());
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Instruction sent to Alpha Team Bhopal", Screens.saved(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void staffRequestsResourcesOneTypeAfterAnother() {
        Screens.tile(Screens.login("SDERF", "9000000001", null), 5);
        RequestActivity screen = Screens.next(RequestActivity.class);
        // The resource types load in the background; the picker below lists them, so the test
        // waits until the database has some.
        Screens.until(() -> !Screens.database().GET_RESOURCE_TYPE().isEmpty());
        // The remark is checked before the resource type, so an empty submit names the remark.
        Screens.submit(screen, R.id.buttonSubmit, Utility.check(screen, R.string.remark));
        Screens.type(screen, R.id.editTextRemark, "For the flooded villages of Huzur");
        Screens.submit(screen, R.id.buttonSubmit, Utility.select(screen, R.string.resource_type));

        // The types screen is opened from the add card; Screens.answer later carries its result
        // back.
        ResourceTypeActivity types = Screens.request(screen, R.id.cardViewAddType);
        ListView list = types.findViewById(R.id.listView);
        Screens.type(types, R.id.editTextSearch, "boat");
        // The search text narrows the adapter to the single matching row.
        assertEquals(1, list.getAdapter().getCount());
        View boat = list.getAdapter().getView(0, null, list);
        boat.findViewById(R.id.checkBox).performClick();
        // Checking the boat row and tapping its plus once leaves it at the count of 2 asserted
        // below.
        boat.findViewById(R.id.imageViewPlus).performClick();
        Screens.type(types, R.id.editTextSearch, "ambulance");
        // The ambulance row gets only a plus tap, yet it is still one of the two chosen rows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewPlus).performClick();
        types.findViewById(R.id.fab).performClick();
        Screens.answer(screen, types);

        ListView chosen = screen.findViewById(R.id.myListView);
        assertEquals(2, chosen.getAdapter().getCount());
        assertEquals("2", Screens.text(chosen.getAdapter().getView(0, null, chosen), R.id.textViewNumber));
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Request added successfully", Screens.saved(screen));
        // Saving empties the chosen list before the screen finishes.
        assertEquals(0, chosen.getAdapter().getCount());
        assertTrue(screen.isFinishing());
    }

    /** A speech recognizer on the device, which the app may start. */
    private static void recognizer() {
        // checkActivities(true) makes starting an activity fail when no activity resolves the
        // intent, so the entry added below is what lets the speech intent start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "recognizer";
        info.activityInfo.name = "recognizer.Speech";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
    }

    /** Delivers what the recognizer heard to the screen that started it. */
    private static void speak(Activity screen, String words) {
        // The intent the screen started must be a speech request for Hindi as spoken in India,
        // "hi-IN".
        Intent intent = Screens.implicit();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        assertEquals("hi-IN", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // A recognizer returns a list of candidate phrases; here the list holds just the given
        // words.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList(words)));
        // The result is routed back to the screen as the answer to that started intent.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, heard);
    }
}
