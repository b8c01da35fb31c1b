/*
 * Checks an incident's report screen. The incident's photo must load, then a report is added with
 * a photo from the gallery. The new row must show the remark, the reporter and a photo of the
 * picked proportions. The gallery is faked by registering a PNG as the content of a content URI.
 * That URI is delivered as the result of the ACTION_GET_CONTENT intent the dialog starts.
 * Afterwards a lookup of another incident's reports must not be answered from this incident's
 * cache.
 */
package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** J13: an incident's photo and reports, and adding a report with a photo from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Test
    public void staffAddsReportWithGalleryPhotoAndSeesIt() throws IOException {
        IncidentActivity list = IncidentTest.list("9000000001");
        IncidentTest.row(list, IncidentTest.FLOOD).findViewById(R.id.buttonViewReport).performClick();
        ReportActivity screen = Screens.next(ReportActivity.class);
        // The incident's photo on the stub server is 64 by 48.
        shows(screen.findViewById(R.id.imageView), 64, 48);

        screen.findViewById(R.id.cardViewButton).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        add.findViewById(R.id.imageViewPhoto).performClick();
        // The negative button of the dialog that the photo tap opens leads to the gallery, checked
        // through the intent that follows.
        Screens.press(AlertDialog.BUTTON_NEGATIVE);
        Intent gallery = Screens.implicit();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30 by 40 image has other proportions than the 64 by 48 incident photo, so the row
        // check below cannot pass on the wrong picture.
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The result arrives while the add dialog is still showing, and the remark is typed into
        // it afterwards.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        ((EditText) add.findViewById(R.id.editTextRemark)).setText("Water falling, bridge still closed");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Report added successfully", Screens.saved(screen));
        assertFalse(add.isShowing());

        ListView reports = screen.findViewById(R.id.listView);
        Screens.until(() -> reports.getChildCount() == 1);
        View row = reports.getChildAt(0);
        assertEquals("Water falling, bridge still closed", Screens.text(row, R.id.textViewRemark));
        assertEquals("Ravi Sharma", Screens.text(row, R.id.textViewName));
        shows(row.findViewById(R.id.imageViewPhoto), 30, 40);
        // IncidentTest.photo reads the stored photo's type, which must be PNG, the format the
        // picked image was written in.
        assertEquals("image/png", IncidentTest.photo(((Report) reports.getAdapter().getItem(0)).getPhoto()));
        // Another incident's reports come first from the cache only if it holds that incident's.
        List<Integer> fills = new ArrayList<>();
        Utility.reportInfo(IncidentTest.incident(list, IncidentTest.HOSTEL).getId(), screen,
                (found, code) -> fills.add(found.size()), null);
        // A single callback with an empty list: the cached report of the flood incident is not
        // returned for the hostel incident's id.
        assertEquals("[0]", fills.toString());
    }

    /**
     * Waits until Glide has put a photo fetched from the stub server in the view: not a drawable of the app, and
     * scaled from a photo of this width to height (to the pixel).
     */
    static void shows(ImageView view, int width, int height) {
        Screens.until(() -> {
            Drawable drawable = view.getDrawable();
            // A drawable made from one of the app's resources has a resource id other than -1, so
            // placeholders are rejected.
            if (!(drawable instanceof BitmapDrawable) || shadowOf(drawable).getCreatedFromResId() != -1)
                return false;
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Compares proportions by cross-multiplying, within max(width, height). For 30 by 40
            // shown as 60 by 80: 60·40 − 80·30 = 0 < 40 passes, while a 64 by 48 bitmap gives
            // 64·40 − 48·30 = 1120 and fails.
            return Math.abs(bitmap.getWidth() * height - bitmap.getHeight() * width) < Math.max(width, height);
        });
    }
}
