/*
 * Lets the user edit a DataList received in the "dataList" extra, narrowing the shown types by
 * category through a spinner and by text through a search field. The back arrow, the floating
 * button and the system back all route through onBackPressed, which returns the list with
 * RESULT_OK together with the request code it was given.
 */
package com.ixvivex.sderf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.core.MainSpinnerAdapter;
import com.ixvivex.sderf.core.SpinnerItem;

import java.util.Objects;

public class ResourceTypeActivity extends AppCompatActivity {
    private ResourceTypeAdapter resourceTypeAdapter;
    private RequestActivity.DataList dataList;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_type);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();

        // A missing "dataList" extra fails here with a NullPointerException instead of later.
        dataList = (RequestActivity.DataList) Objects.requireNonNull(bundle.getSerializable("dataList"));

        // Defaults to 0 when absent; it is only echoed back in the result.
        requestCode = bundle.getInt("requestCode", 0);

        resourceTypeAdapter = new ResourceTypeAdapter(dataList.getResourceTypes(), this, false);

        AppCompatSpinner appCompatSpinner = findViewById(R.id.appCompatSpinner);
        MainSpinnerAdapter mainSpinnerAdapter = new MainSpinnerAdapter(this, Color.BLACK);
        // The first entry has an empty key, which setCategory receives when it is chosen; the loop
        // then adds one entry per category, as add skips a key the adapter already holds.
        mainSpinnerAdapter.add(new SpinnerItem("", " -- ALL -- "));
        for (ResourceType rt : dataList.getResourceTypes())
            mainSpinnerAdapter.add(new SpinnerItem(rt.getCategory(), rt.getCategory()));
        appCompatSpinner.setAdapter(mainSpinnerAdapter);
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's key string is the category for every entry except the first,
                // whose key is empty.
                resourceTypeAdapter.setCategory(Objects.requireNonNull(mainSpinnerAdapter.getItem(position)).getKeyString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        EditText editTextSearch = findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters after every edit using the whole current text.
                resourceTypeAdapter.filter(s.toString());
            }
        });

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(resourceTypeAdapter);
        findViewById(R.id.imageViewBack).setOnClickListener(v1 -> onBackPressed());
        findViewById(R.id.fab).setOnClickListener(v1 -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set even when nothing changed, so the caller always reloads its list from
        // the returned one.
        Intent intent = new Intent();
        intent.putExtra("dataList", dataList);
        intent.putExtra("requestCode", requestCode);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        finish();
    }
}
