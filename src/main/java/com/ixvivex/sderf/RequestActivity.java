/*
 * Builds a resource request: the user sets quantities on resource types, enters a remark, and
 * submits one server call per selected type. The type list lives in a serializable DataList that
 * is handed to ResourceTypeActivity for editing and replaced by the one it returns. On submit, the
 * adapter's selected types become the upload queue, which uploadData drains one entry per
 * successful reply.
 */
package com.ixvivex.sderf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Login;
import com.ixvivex.sderf.core.MyListView;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class RequestActivity extends BaseActivity {
    private DataList dataList;
    private ResourceTypeAdapter resourceTypeAdapter;
    private LinearLayout linearLayoutProgress;
    /**
     * The incident's id, or "0" when no incident was passed; sent with every uploaded entry.
     */
    private String sid;
    /**
     * Queue of types still to send; set on submit and shrunk by uploadData after each success.
     */
    private List<ResourceType> upload;
    private Login login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.resource_request_mix);

        dataList = new DataList();

        if (getIntent().hasExtra("global_key")) {
            Incident incident = (Incident) getIntent().getSerializableExtra("global_key");
            sid = incident.getId();
            Utility.showIncident(incident, this);
        } else {
            sid = "0";
            findViewById(R.id.cardViewIncidentBox).setVisibility(View.GONE);
        }

        linearLayoutProgress = findViewById(R.id.linearLayoutProgress);
        linearLayoutProgress.setVisibility(View.GONE);

        MyListView myListView = findViewById(R.id.myListView);
        resourceTypeAdapter = new ResourceTypeAdapter(dataList.getResourceTypes(), this, true);
        myListView.setAdapter(resourceTypeAdapter);
        // Refills dataList in place with every type from Utility.fillResourceType, each unchecked
        // with count 0 and its category taken from the item's extra.
        Utility.fillResourceType(this, (list, id1) -> {
            dataList.clear();
            for (SpinnerItem item : list) {
                dataList.add(new ResourceType(item.getKeyString(), item.getValue(), item.getExtra().toString(), false, 0));
            }
            resourceTypeAdapter.notifyDataSetChanged();
        });

        findViewById(R.id.cardViewAddType).setOnClickListener(v -> {
            Intent intent1 = new Intent(this, ResourceTypeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("dataList", dataList);
            bundle.putInt("requestCode", 1);
            intent1.putExtras(bundle);
            // Request code 200 is what onActivityResult matches to read the edited list back.
            startActivityForResult(intent1, 200);
        });

        EditText editTextRemark = findViewById(R.id.editTextRemark);
        // Read once here; its district code and designation id go into every upload.
        login = SqLite.instance(this).getLogin();

        findViewById(R.id.buttonSubmit).setOnClickListener(view -> {
            String remark = editTextRemark.getText().toString();
            if (remark.isEmpty())
                Utility.show(this, Utility.check(this, R.string.remark));
            else {
                // The adapter decides which types count as selected; an empty selection blocks
                // submission with a prompt.
                upload = resourceTypeAdapter.getResourceTypes();
                if (upload.size() == 0)
                    Utility.show(this, Utility.select(this, R.string.resource_type));
                else {
                    // The progress panel stays visible until uploadData finishes or fails.
                    linearLayoutProgress.setVisibility(View.VISIBLE);
                    uploadData(remark);
                }
            }
        });

        ActivityResultLauncher<Intent> speechResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                ArrayList<String> result = activityResult.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Appends the top result after one space, so "need" and "boats" become "need
                // boats".
                editTextRemark.setText(String.format("%s %s", editTextRemark.getText().toString().trim(), result != null ? result.get(0) : ""));
            }
        });

        RadioGroup radioGroup = findViewById(R.id.radioGroupLanguage);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        findViewById(R.id.cardViewSpeak).setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.need_to_speak));

            try {
                speechResultLauncher.launch(intent);
            } catch (ActivityNotFoundException a) {
                Utility.show(RequestActivity.this, getString(R.string.sorry_your_device_not_supported));
            }
        });
    }

    // Uploads the selected resource types one at a time, recursing until the list is empty
    private void uploadData(String remark) {
        // An empty queue means every entry was accepted, so the panel is hidden and the
        // confirmation's OK closes the activity.
        if (upload.size() == 0) {
            linearLayoutProgress.setVisibility(View.GONE);
            Utility.show(RequestActivity.this, "Successfully saved", "Request added successfully", "OK", v -> finish(), false);
        } else {
            // Always sends the head of the queue; the next call starts only from the success
            // branch, so entries go out strictly one after another.
            ResourceType rt = upload.get(0);
            Data data = new Data();
            data.put("sid", sid);
            data.put("quantity", rt.getCount());
            data.put("remark", remark);
            data.put("reource_type", rt.getKey());
            data.put("dist_cd", login.getDistrictCode());
            data.put("designation_id", login.getDesignationId());
            new ApiCaller(RequestActivity.this, (response, id) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        Log.e("TTT", "Success");
                        // A sent checked entry is toggled by change, which clears its check and
                        // sets its count to 0.
                        if (rt.isCheck())
                            rt.change();
                        // Removing the sent entry before recursing is what advances the queue:
                        // with A and B queued, A succeeds and is removed, B is sent, then the
                        // empty queue shows the confirmation.
                        upload.remove(rt);
                        uploadData(remark);
                        resourceTypeAdapter.notifyDataSetChanged();
                    } else {
                        // A rejected or unparsable reply stops the chain; the unsent entries stay
                        // in upload.
                        linearLayoutProgress.setVisibility(View.GONE);
                        Utility.show(RequestActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    linearLayoutProgress.setVisibility(View.GONE);
                    Utility.show(RequestActivity.this, e);
                }
            }, 3, data.toString(), getString(R.string.please_wait)).start("insertResourceInfo");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the code-200 picker with data and RESULT_OK is used; its DataList
        // replaces the field and the adapter is reloaded from it.
        if (requestCode == 200 && data != null && resultCode == Activity.RESULT_OK) {
            dataList = (DataList) data.getSerializableExtra("dataList");
            resourceTypeAdapter.clear();
            resourceTypeAdapter.addAll(dataList.getResourceTypes());
            resourceTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wraps the type list so it can travel in Intent extras, which requires ResourceType to be
     * Serializable as well.
     */
    public static class DataList implements Serializable {
        private final List<ResourceType> resourceTypes;

        public DataList() {
            this.resourceTypes = new ArrayList<>();
        }

        public void addAll(List<ResourceType> list) {
            resourceTypes.addAll(list);
        }

        public void add(ResourceType resourceType) {
            resourceTypes.add(resourceType);
        }

        public void clear() {
            resourceTypes.clear();
        }

        public List<ResourceType> getResourceTypes() {
            return resourceTypes;
        }
    }
}
