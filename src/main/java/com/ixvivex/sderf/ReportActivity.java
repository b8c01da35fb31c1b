/*
 * Shows one incident received in the "global_key" extra, lists the reports already filed against
 * it, and lets the user add a new report with a remark and an optional photo. onCreate registers
 * gallery, camera and speech result launchers, then wires a button that opens an add-report dialog
 * whose views are stored in fields so those callbacks can write into them. The chosen photo
 * travels as the preview view's tag, an encoded string that the submit handler reads back and
 * posts with the remark to "insertIncidentReport". After a successful save, refresh reloads the
 * list.
 */
package com.ixvivex.sderf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class ReportActivity extends BaseActivity {
    private ReportAdapter reportAdapter;
    private Incident incident;
    private ProgressBar progressBar;
    /**
     * Points at the photo preview of the most recently opened add-report dialog; its tag holds the
     * encoded photo string, or null when no photo is chosen.
     */
    private ImageView imageViewPhoto;
    /**
     * Assigned just before the camera launches and read in the camera callback, so it names the
     * file the camera app was told to write.
     */
    private File photoFile;
    private EditText editTextRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.report);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar);
        ListView listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.textViewEmpty));
        reportAdapter = new ReportAdapter(this);
        listView.setAdapter(reportAdapter);

        // Every later step reads incident, so the caller must supply an Incident under
        // "global_key".
        incident = (Incident) getIntent().getSerializableExtra("global_key");


        ImageView incidentImage = findViewById(R.id.imageView);
        // Without a photo the view is removed from the layout; with one, Glide shows the fallback
        // drawable both while loading and on failure.
        if (incident.isPhoto()) {
            incidentImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(Utility.photoURL(incident.getPhoto()))
                    .error(R.drawable.picture_not_available)
                    .placeholder(R.drawable.picture_not_available)
                    .fitCenter().into(incidentImage);
        } else
            incidentImage.setVisibility(View.GONE);

        // All launchers are registered here in onCreate because AndroidX requires registration
        // before the activity is started; registering later, for example inside a click handler,
        // throws.
        ActivityResultLauncher<Intent> galleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                try (InputStream inputStream = getContentResolver().openInputStream(activityResult.getData().getData())) {
                    // The picked content URI is opened through the content resolver, decoded,
                    // passed through Utility.getResizedBitmap, shown, and its Utility.base64
                    // string becomes the tag that the submit handler uploads.
                    Bitmap bitmap = Utility.getResizedBitmap(BitmapFactory.decodeStream(inputStream));
                    imageViewPhoto.setImageBitmap(bitmap);
                    imageViewPhoto.setTag(Utility.base64(bitmap));
                } catch (IOException e) {
                    Utility.show(ReportActivity.this, e);
                    imageViewPhoto.setImageDrawable(null);
                    imageViewPhoto.setTag(null);
                }
            } else {
                // A cancelled or empty pick clears both preview and tag, so a photo chosen earlier
                // is dropped rather than kept.
                Utility.show(this, Utility.select(this, R.string.photo));
                imageViewPhoto.setImageDrawable(null);
                imageViewPhoto.setTag(null);
            }
        });
        ActivityResultLauncher<Intent> cameraResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            // No result data is read here because EXTRA_OUTPUT made the camera write to photoFile;
            // the image is decoded straight from that path.
            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                try {
                    Bitmap bitmap = Utility.getResizedBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
                    imageViewPhoto.setImageBitmap(bitmap);
                    imageViewPhoto.setTag(Utility.base64(bitmap));
                } catch (Exception e) {
                    Utility.show(ReportActivity.this, e);
                    imageViewPhoto.setImageDrawable(null);
                    imageViewPhoto.setTag(null);
                }
            } else {
                Utility.show(this, Utility.select(this, R.string.photo));
                imageViewPhoto.setImageDrawable(null);
                imageViewPhoto.setTag(null);
            }
        });

        ActivityResultLauncher<Intent> speechResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                ArrayList<String> result = activityResult.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Appends the top recognition result after one space: remark "flood" with result
                // "near bridge" gives "flood near bridge", while an empty remark gives " near
                // bridge" with a leading space.
                editTextRemark.setText(String.format("%s %s", editTextRemark.getText().toString().trim(), result != null ? result.get(0) : ""));
            }
        });


        // Each click inflates a fresh dialog and repoints imageViewPhoto and editTextRemark at it,
        // so the launcher callbacks always fill the dialog currently open.
        findViewById(R.id.cardViewButton).setOnClickListener(view -> {
            View dialog_view = LayoutInflater.from(ReportActivity.this).inflate(R.layout.dialog_add_report, new FrameLayout(this), false);
            imageViewPhoto = dialog_view.findViewById(R.id.imageViewPhoto);
            editTextRemark = dialog_view.findViewById(R.id.editTextRemark);

            // Clearing the tag keeps a photo from an earlier dialog out of this report.
            imageViewPhoto.setTag(null);
            imageViewPhoto.setOnClickListener(view1 -> {
                new AlertDialog.Builder(ReportActivity.this).setTitle(Utility.select(this, R.string.type)).setMessage(Utility.select(this, R.string.type))
                        .setPositiveButton(R.string.take_photo, (dialogInterface, i) -> {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The FileProvider authority string must match the provider configured
                            // for the app, otherwise getUriForFile throws.
                            photoFile = Utility.createImageFile(this);
                            Uri photoURI = FileProvider.getUriForFile(this, "com.ixvivex.sderf.fileprovider", photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            cameraResultLauncher.launch(takePictureIntent);
                        }).setNegativeButton(R.string.gallery, (dialogInterface, i) -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                galleryResultLauncher.launch(intent);
            }).show();
            });

            // Preselecting the first language guarantees a checked button when the speak card
            // reads its tag.
            RadioGroup radioGroup = dialog_view.findViewById(R.id.radioGroupLanguage);
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

            dialog_view.findViewById(R.id.cardViewSpeak).setOnClickListener(view1 -> {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // The recognition language is the checked button's tag, so every language button
                // needs a tag.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.need_to_speak));

                // With no speech recognizer installed, launch throws ActivityNotFoundException,
                // which is caught and reported instead of crashing.
                try {
                    speechResultLauncher.launch(intent);
                } catch (ActivityNotFoundException a) {
                    Utility.show(ReportActivity.this, getString(R.string.sorry_your_device_not_supported));
                }
            });

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReportActivity.this);
            alertDialog.setView(dialog_view);
            alertDialog.setNegativeButton(R.string.close, (dialog, which) -> {
                dialog.dismiss();
            });
            alertDialog.setPositiveButton(R.string.add_report, null);
            AlertDialog dialog = alertDialog.create();
            dialog.show();
            // Set after show() so the dialog stays open when validation fails
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                String remark = editTextRemark.getText().toString();
                if (remark.isEmpty())
                    Utility.show(ReportActivity.this, Utility.check(ReportActivity.this, R.string.remark));
                else {
                    // The payload carries the incident id as "sid", the tag string as
                    // "incidentimage" (an empty string when no photo was chosen) and the remark.
                    Data data = new Data();
                    data.put("sid", incident.getId());
                    if (imageViewPhoto.getTag() != null)
                        data.put("incidentimage", imageViewPhoto.getTag().toString());
                    else data.put("incidentimage", "");
                    data.put("remark", remark);
                    // The reply must be JSON with a boolean "success" and a "message"; on success
                    // the confirmation's OK closes the add dialog and reloads the list, otherwise
                    // the message is shown and the dialog stays open for another try.
                    new ApiCaller(this, (response, id) -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success"))
                                Utility.show(this, "Successfully saved", jsonObject.getString("message"), "OK", view2 -> {
                                    dialog.dismiss();
                                    refresh();
                                }, false);
                            else Utility.show(this, jsonObject.getString("message"));
                        } catch (Exception e) {
                            Utility.show(this, e);
                        }
                    }, 1, data.toString(), getString(R.string.please_wait)).start("insertIncidentReport");
                }
            });
        });

        refresh();
    }

    private void refresh() {
        // Replaces the adapter's rows wholesale with the incident's reports, so repeated refreshes
        // never duplicate entries.
        Utility.reportInfo(incident.getId(), this, ((list, id) -> {
            reportAdapter.clear();
            reportAdapter.addAll(list);
        }), progressBar);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
