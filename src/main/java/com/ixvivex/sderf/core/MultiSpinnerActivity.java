/*
 * A screen for picking several items. It reads a DataList and the caller's request code from the
 * launching intent and shows the items in a list with check boxes. Each change to the search box
 * narrows the list. When the user leaves by back, the back image or the fab, it returns the same
 * DataList, with the check flags the user toggled, as an OK result.
 */
package com.ixvivex.sderf.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivex.sderf.R;

import java.util.Objects;

public class MultiSpinnerActivity extends AppCompatActivity {

    private MultiSpinnerManager.DataList dataList;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_spinner);

        setSupportActionBar(findViewById(R.id.toolbar));

        Bundle bundle = getIntent().getExtras();

        // The extras must hold a "spinnerItems" DataList; a missing bundle or list throws
        // NullPointerException here.
        this.dataList = (MultiSpinnerManager.DataList) Objects.requireNonNull(bundle).getSerializable("spinnerItems");
        // Falls back to 0 when the launcher sent no request code.
        this.requestCode = bundle.getInt("requestCode", 0);
        final MultiSpinnerAdapter multiSpinnerAdapter = new MultiSpinnerAdapter(Objects.requireNonNull(dataList).spinnerItems, MultiSpinnerActivity.this);

        ((EditText) findViewById(R.id.editTextSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters again on every edit, and clearing the box brings back the full list.
                multiSpinnerAdapter.filter(editable.toString());
            }
        });

        ((ListView) findViewById(R.id.listView)).setAdapter(multiSpinnerAdapter);
        findViewById(R.id.imageViewBack).setOnClickListener((v) -> onBackPressed());
        findViewById(R.id.fab).setOnClickListener((v) -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("spinnerItems", dataList);
        intent.putExtra("requestCode", requestCode);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        finish();
    }

}
