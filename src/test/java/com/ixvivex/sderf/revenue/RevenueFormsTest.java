/*
 * Drives the revenue officer's four report forms through the dashboard and checks what each one
 * sends to the stub server. Each test logs in once through form(), opens a form from its tile,
 * picks tehsil and village with Screens, and types the fields. send() then taps submit and returns
 * the save message, and held() reads the keys of the last form the server stored. A filled report
 * and a nil report are sent in turn, and the sent keys are compared as "key=value" strings. Other
 * tests check the nil switch, the order of the required-field prompts, and Gha's live totals and
 * zero-fill buttons.
 */
package com.ixvivex.sderf.revenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import com.ixvivex.sderf.DashboardActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.Screens;
import com.ixvivex.sderf.core.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Revenue;

/**
 * The revenue forms Ka, Kha, Ga and Gha (dashboard tiles 13-16), sent by the revenue officer to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class RevenueFormsTest {
    /** Gha's row totals and grand totals. */
    private static final int[] TOTALS = {R.id.textView11_t, R.id.textView12_t, R.id.textView21_t, R.id.textView22_t,
            R.id.textViewGT1, R.id.textViewGT2};
    /** Gha's grid cells, 0 between its two row groups. */
    private static final int[] CELLS = {R.id.editText11_25, R.id.editText11_33, R.id.editText11_50, R.id.editText12_25,
            R.id.editText12_33, R.id.editText12_50, 0, R.id.editText21_25, R.id.editText21_33, R.id.editText21_50,
            R.id.editText22_25, R.id.editText22_33, R.id.editText22_50};

    /**
     * This is set by the first form() call of a test and reused for each later tile, so a test
     * logs in only once.
     */
    private DashboardActivity dashboard;

    @Test
    public void formKaSendsReportAndNilReport() throws Exception {
        // Tile 13 opens Ka. The tehsil must be picked before the village, since the village picker
        // is filled for the chosen tehsil.
        FormKaActivity ka = form(13, FormKaActivity.class);
        Screens.pick(ka, R.id.linearLayoutTehsil, "Kolar");
        Screens.pick(ka, R.id.linearLayoutVillage, "Kerwa");
        Screens.type(ka, R.id.editTextFER, "2", R.id.editTextInjN, "3", R.id.editTextLightning, "1", R.id.editTextMissN, "0",
                R.id.editTextAnimLoss, "4", R.id.editTextFully, "5", R.id.editTextPartial, "6", R.id.editTextRemark, "Kerwa flood");
        // The date and time are read from the view tags before sending, because send() leaves the
        // form finishing and the sent date_time must equal these tags joined by a space.
        String when = ka.findViewById(R.id.editTextDate).getTag() + " " + ka.findViewById(R.id.editTextTime).getTag();
        assertEquals("Form Ka saved successfully", send(ka));
        // Kolar maps to teh_cd 903 and Kerwa to vil_code 90301. A filled report goes out with
        // is_null=1.
        assertEquals("form=Ka by=revenue teh_cd=903 is_null=1 vil_code=90301 fer=2 inj_no=3 lightning=1 miss_no=0 anim_loss=4 "
                        + "house_fully=5 house_partial=6 remark=Kerwa flood date_time=" + when,
                held("form by teh_cd is_null vil_code fer inj_no lightning miss_no anim_loss house_fully house_partial remark date_time"));

        // Reopening the tile gives a fresh form, and nil() switches it to a nil report with only a
        // tehsil chosen.
        ka = nil(13, FormKaActivity.class, "Huzur");
        assertEquals("Form Ka saved successfully", send(ka));
        // A nil report goes out with is_null=0, and the village and every field are empty strings.
        // held() also writes "" for a key the server never received, so either case passes.
        assertEquals("form=Ka teh_cd=901 is_null=0 vil_code= fer= remark=", held("form teh_cd is_null vil_code fer remark"));
    }

    @Test
    public void formKhaSendsReportAndNilReport() throws Exception {
        khaGa(14, FormKhaActivity.class, "Kha", R.string.kha_mix);
    }

    @Test
    public void formGaSendsReportAndNilReport() throws Exception {
        khaGa(15, FormGaActivity.class, "Ga", R.string.ga_mix);
    }

    /** Kha and Ga: one person's record to saveKhaGa, type 1 from tile 14 and type 2 from tile 15. */
    private void khaGa(int tile, Class<? extends Activity> type, String name, int title) throws Exception {
        // The same body serves Kha and Ga. Only the activity class, the name in the messages and
        // the title string differ.
        Activity form = form(tile, type);
        assertEquals(form.getString(title), form.getTitle().toString());
        Screens.pick(form, R.id.linearLayoutTehsil, "Berasia");
        Screens.pick(form, R.id.linearLayoutVillage, "Gunga");
        Screens.type(form, R.id.editTextName, "Ramesh", R.id.editTextAge, "42", R.id.editTextFName, "Suresh", R.id.editTextDRF, "400000",
                R.id.editTextAddress, "Ward 3", R.id.editTextRemark, "Drowned");
        assertEquals("Form " + name + " saved successfully", send(form));
        // The type is the tile minus 13: Kha on tile 14 sends 1 and Ga on tile 15 sends 2.
        // Berasia/Gunga give teh_cd 902 and vil_code 90202.
        assertEquals("form=" + name + " type=" + (tile - 13) + " teh_cd=902 is_null=1 vil_code=90202 name=Ramesh age=42 "
                + "f_name=Suresh fund=400000 address=Ward 3 remark=Drowned", held("form type teh_cd is_null vil_code name age f_name fund address remark"));

        form = nil(tile, type, "Berasia");
        assertEquals("Form " + name + " saved successfully", send(form));
        // The nil report still carries the type and the tehsil code, but no village or name.
        assertEquals("form=" + name + " type=" + (tile - 13) + " teh_cd=902 is_null=0 vil_code= name=",
                held("form type teh_cd is_null vil_code name"));
    }

    @Test
    public void formGhaSendsReportAndNilReport() throws Exception {
        FormGhaActivity gha = form(16, FormGhaActivity.class);
        Screens.pick(gha, R.id.linearLayoutTehsil, "Huzur");
        // Gha's village picker takes several villages. Picking two shows a count on the picker and
        // the names, comma-joined, in textViewVillages.
        Screens.pick(gha, R.id.linearLayoutVillage, "Ratibad", "Phanda");
        assertEquals("2 items selected", Screens.text(gha, R.id.linearLayoutVillage));
        assertEquals("Ratibad,Phanda", Screens.text(gha, R.id.textViewVillages));
        Screens.type(gha, R.id.editTextTSA, "120.5", R.id.editTextNAC, "Wheat", R.id.editText11_25, "3", R.id.editText12_25, "1.5",
                R.id.editText21_33, "2", R.id.editText22_50, "0.75", R.id.editTextEST, "50000", R.id.editTextRemark, "Hail");
        // Both fill buttons put 0 in the grid cells left blank, which is why every t-key that was
        // not typed is sent as 0 below.
        gha.findViewById(R.id.buttonFill01).performClick();
        gha.findViewById(R.id.buttonFill02).performClick();
        assertEquals("Form Gha saved successfully", send(gha));
        // Several villages are sent as comma-joined codes and names, in picking order, plus their
        // count (90101,90102 for Ratibad,Phanda).
        assertEquals("form=Gha teh_cd=901 is_null=1 vil_code=90101,90102 vil_name=Ratibad,Phanda vil_count=2 tsa=120.5 nac=Wheat "
                        + "t11_25=3 t11_33=0 t11_50=0 t12_25=1.5 t12_33=0 t12_50=0 t21_25=0 t21_33=2 t21_50=0 t22_25=0 t22_33=0 "
                        + "t22_50=0.75 rs=50000 remark=Hail",
                held("form teh_cd is_null vil_code vil_name vil_count tsa nac t11_25 t11_33 t11_50 t12_25 t12_33 t12_50 t21_25 "
                        + "t21_33 t21_50 t22_25 t22_33 t22_50 rs remark"));

        gha = nil(16, FormGhaActivity.class, "Huzur");
        assertEquals("Form Gha saved successfully", send(gha));
        // A nil Gha sends no village, area or damage value.
        assertEquals("form=Gha teh_cd=901 is_null=0 vil_code= tsa= rs=", held("form teh_cd is_null vil_code tsa rs"));
    }

    @Test
    public void nilReportClearsAndDisablesTheFields() {
        // Each form is checked over its own editable fields. Gha's list spans its whole grid plus
        // the area, crop, estimate and remark fields.
        nilMode(form(13, FormKaActivity.class), R.id.editTextFER, R.id.editTextInjN, R.id.editTextLightning, R.id.editTextMissN,
                R.id.editTextAnimLoss, R.id.editTextFully, R.id.editTextPartial, R.id.editTextRemark);
        nilMode(form(14, FormKhaActivity.class), R.id.editTextName, R.id.editTextAge, R.id.editTextFName, R.id.editTextDRF,
                R.id.editTextAddress, R.id.editTextRemark);
        FormGhaActivity gha = form(16, FormGhaActivity.class);
        nilMode(gha, R.id.editTextTSA, R.id.editTextNAC, R.id.editText11_25, R.id.editText11_33, R.id.editText11_50,
                R.id.editText12_25, R.id.editText12_33, R.id.editText12_50, R.id.editText21_25, R.id.editText21_33,
                R.id.editText21_50, R.id.editText22_25, R.id.editText22_33, R.id.editText22_50, R.id.editTextEST, R.id.editTextRemark);
        // After switching back from nil, Gha's village list is empty again.
        assertEquals("", Screens.text(gha, R.id.textViewVillages));
        // The totals reset to zero: the count totals show as "0", the area totals as "0.0", and
        // the second grand total as "0.00".
        assertEquals("0 0.0 0 0.0 0 0.00", shown(gha, TOTALS));
    }

    /**
     * Fills the fields and picks a tehsil and village, then switches to a nil report and back: the switch clears the
     * fields and the village, nil disables them and the time, and the report mode enables them again.
     */
    private static void nilMode(Activity form, int... fields) {
        // The fields are filled and a village is picked first, so the test can see the mode switch
        // clear them.
        Screens.pick(form, R.id.linearLayoutTehsil, "Kolar");
        Screens.pick(form, R.id.linearLayoutVillage, "Kerwa");
        for (int id : fields) Screens.type(form, id, "7");
        RadioGroup mode = form.findViewById(R.id.radioGroupType);
        // Radio child 1 is the nil report and child 0 the normal report. Nil is clicked first, so
        // the second pass checks that going back re-enables the fields and leaves them empty.
        for (int nil : new int[]{1, 0}) {
            mode.getChildAt(nil).performClick();
            for (int id : fields) {
                assertEquals("", Screens.text(form, id));
                // The fields are enabled only in report mode (nil == 0).
                assertEquals(nil == 0, form.findViewById(id).isEnabled());
            }
            assertEquals(nil == 0, form.findViewById(R.id.editTextTime).isEnabled());
            assertEquals(nil == 0, form.findViewById(R.id.linearLayoutVillage).isEnabled());
            // The village choice is cleared in both modes: no tag and the "select" prompt. The
            // tehsil stays as picked.
            assertNull(form.findViewById(R.id.linearLayoutVillage).getTag());
            assertEquals(form.getString(R.string.select), Screens.text(form, R.id.linearLayoutVillage));
            assertEquals("Kolar", Screens.text(form, R.id.linearLayoutTehsil));
        }
    }

    @Test
    public void eachFormAsksForItsEmptyFieldsInOrder() throws Exception {
        // The count of stored forms is taken first. The test ends by checking it has not grown,
        // which shows that none of the blocked submits reached the server.
        int held = Revenue.forms().length();
        required(form(13, FormKaActivity.class), R.id.editTextFER, R.string.flood_extreme_rain, R.id.editTextInjN, R.string.injured_number,
                R.id.editTextLightning, R.string.lightning, R.id.editTextMissN, R.string.missing_number, R.id.editTextAnimLoss, R.string.animal_loss,
                R.id.editTextFully, R.string.fully, R.id.editTextPartial, R.string.partial, R.id.editTextRemark, R.string.remark);
        required(form(14, FormKhaActivity.class), R.id.editTextName, R.string.name, R.id.editTextAge, R.string.age, R.id.editTextFName,
                R.string.father_s_name, R.id.editTextDRF, R.string.disbursement_of_relief_funds, R.id.editTextAddress, R.string.address,
                R.id.editTextRemark, R.string.remark);
        // In Gha's grid a single empty cell of a row group blocks the whole group.
        FormGhaActivity gha = form(16, FormGhaActivity.class);
        // Every grid cell is typed except 12_50 and 21_25, leaving exactly one blank cell in each
        // row group. The prompts therefore name the group labels at those two ids.
        Screens.type(gha, R.id.editText11_25, "1", R.id.editText11_33, "1", R.id.editText11_50, "1", R.id.editText12_25, "1",
                R.id.editText12_33, "1", R.id.editText21_33, "1", R.id.editText21_50, "1", R.id.editText22_25, "1",
                R.id.editText22_33, "1", R.id.editText22_50, "1");
        // The pairs run in the order the form checks them: area, crops, first group, second group,
        // estimate, remark.
        required(gha, R.id.editTextTSA, R.string.total_sown_area, R.id.editTextNAC, R.string.name_of_affected_crops, R.id.editText12_50,
                R.string.affected_account_holders, R.id.editText21_25, R.string.other_farmers, R.id.editTextEST, R.string.estimated_value_of_damage,
                R.id.editTextRemark, R.string.remark);
        assertEquals(held, Revenue.forms().length());
    }

    /** Taps submit with the tehsil, the village and then each field still empty: each time the form names what is missing. */
    private static void required(Activity form, int... idsAndLabels) {
        // An untouched form first asks for the tehsil, then for the village. Only after both does
        // it check the fields.
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.tehsil));
        Screens.pick(form, R.id.linearLayoutTehsil, "Kolar");
        Screens.submit(form, R.id.buttonSubmit, Utility.select(form, R.string.village));
        Screens.pick(form, R.id.linearLayoutVillage, "Kerwa");
        // idsAndLabels holds pairs of (field id, label string). Submit must name label i+1 while
        // field i is still empty. Typing "1" there then moves the prompt on to the next pair.
        for (int i = 0; i < idsAndLabels.length; i += 2) {
            Screens.submit(form, R.id.buttonSubmit, Utility.check(form, idsAndLabels[i + 1]));
            Screens.type(form, idsAndLabels[i], "1");
        }
        // After the last field is typed no submit is tapped. A form that is still open after the
        // wait means no save closed it.
        Screens.wait(500);
        assertFalse(form.isFinishing());
    }

    @Test
    public void ghaTotalsRowsAndGrandTotalsAndFillsZeros() {
        FormGhaActivity gha = form(16, FormGhaActivity.class);
        // Counts are whole numbers (a decimal or other text counts 0); areas are decimals.
        Screens.type(gha, R.id.editText11_25, "3", R.id.editText11_50, "2.5", R.id.editText21_25, "4", R.id.editText21_33, "5",
                R.id.editText21_50, "6", R.id.editText12_25, "1.5", R.id.editText12_33, "2.25", R.id.editText22_50, "0.5");
        // TOTALS runs row 11, 12, 21, 22, then two grand totals. Counts: row 11 is 3 + 0 ("2.5"
        // counts 0) = 3, and row 21 is 4+5+6 = 15. Areas: row 12 is 1.5+2.25 = 3.75, and row 22 is
        // 0.5. The grand totals are 3+15 = 18 and 3.75+0.5 = 4.25.
        assertEquals("3 3.75 15 0.5 18 4.25", shown(gha, TOTALS));
        // Each fill button puts 0 in its own group's blank cells only, and keeps what was typed.
        gha.findViewById(R.id.buttonFill01).performClick();
        // After the first group's fill, 11_33 and 12_50 show 0. In the second group, 22_25 and
        // 22_33 are still blank, which gives the run of spaces after "6".
        assertEquals("3 0 2.5 1.5 2.25 0 | 4 5 6   0.5", shown(gha, CELLS));
        gha.findViewById(R.id.buttonFill02).performClick();
        assertEquals("3 0 2.5 1.5 2.25 0 | 4 5 6 0 0 0.5", shown(gha, CELLS));
        Screens.type(gha, R.id.editText22_25, "1.25");
        // Typing 1.25 updates the totals at once: row 22 becomes 1.25+0.5 = 1.75, and the second
        // grand total becomes 3.75+1.75, shown with two decimals as 5.50.
        assertEquals("1.75 5.50", shown(gha, R.id.textView22_t, R.id.textViewGT2));
    }

    /** The texts of these views, joined by spaces; 0 stands for a "|". */
    private static String shown(Activity gha, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids)
            out.append(id == 0 ? "|" : Screens.text(gha, id)).append(' ');
        return out.toString().trim();
    }

    /** Logs in as the revenue officer (once a test) and opens the form behind a dashboard tile. */
    private <T extends Activity> T form(int tile, Class<T> type) {
        // A new test instance starts with a null dashboard, so each test logs in on its first
        // form() call only.
        if (dashboard == null) dashboard = Screens.login("REVENUE", "revenue", "revenue123");
        Screens.tile(dashboard, tile);
        return Screens.next(type);
    }

    /** Opens the form again, switches it to a nil report and picks the tehsil. */
    private <T extends Activity> T nil(int tile, Class<T> type, String tehsil) {
        T form = form(tile, type);
        RadioGroup mode = form.findViewById(R.id.radioGroupType);
        // Child 1 of radioGroupType is the nil report. It is chosen before the tehsil because the
        // switch clears the village.
        mode.getChildAt(1).performClick();
        Screens.pick(form, R.id.linearLayoutTehsil, tehsil);
        return form;
    }

    /** Taps submit, waits for the server's answer and returns the save dialog's message; OK closes the form. */
    private static String send(Activity form) {
        form.findViewById(R.id.buttonSubmit).performClick();
        String message = Screens.saved(form);
        // The form must be finishing after OK. A message without the form closing fails here.
        assertTrue(form.isFinishing());
        return message;
    }

    /** The given keys of the last form the server holds, "key=value" each; "" for a key not sent. */
    private static String held(String keys) throws Exception {
        JSONArray forms = Revenue.forms();
        // Only the most recently stored form is read, so each check must follow its own send().
        JSONObject last = forms.getJSONObject(forms.length() - 1);
        StringBuilder out = new StringBuilder();
        // optString yields "" for an absent key, so a missing key and an empty value look the
        // same.
        for (String key : keys.split(" ")) out.append(' ').append(key).append('=').append(last.optString(key));
        return out.toString().trim();
    }
}
