/*
 * Shows the SpinnerItems from the launching Intent's "spinnerItems" extra as a list that the
 * search box filters as the user types. A tap on a row calls onSpinnerClick, which sends the item
 * and the stored request code back as RESULT_OK and closes the screen. requestCode is the only
 * state carried from onCreate to that tap.
 */
package com.ixvivex.sderf.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivex.sderf.R;

import java.util.Objects;

/**
 * Single-choice picker screen; a tap on a row returns that item with the caller's request code.
 */
public class SpinnerActivity extends AppCompatActivity {

    /**
     * Read from the extras in onCreate (0 when absent) and echoed back, so a caller with several
     * pickers can tell which one answered.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spinner);

        setSupportActionBar(findViewById(R.id.toolbar));

        Bundle bundle = getIntent().getExtras();

        // Requires extras with "spinnerItems"; a missing bundle or list throws at once.
        SpinnerManager.DataList dataList = (SpinnerManager.DataList) Objects.requireNonNull(bundle).getSerializable("spinnerItems");
        this.requestCode = bundle.getInt("requestCode", 0);
        // The adapter reports taps through onSpinnerClick, which ends this screen.
        final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(Objects.requireNonNull(dataList).getSpinnerItems(), SpinnerActivity.this, this::onSpinnerClick);
        // The current choice, when sent, is only highlighted.
        spinnerAdapter.setSpinnerItem((SpinnerItem) bundle.getSerializable("spinnerItem"));

        EditText editTextSearch = findViewById(R.id.editTextSearch);
        // MyTextWatcher hands over the whole text after each change, so the filter always runs on
        // the full query rather than on the last edit.
        editTextSearch.addTextChangedListener(new MyTextWatcher(editTextSearch) {
            @Override
            protected void afterTextChanged(View view, String text) {
                spinnerAdapter.filter(text);
            }
        });

        ((ListView) findViewById(R.id.listView)).setAdapter(spinnerAdapter);
        // The toolbar's back image acts like the system back key; no result is set then, so the
        // caller gets Activity's default RESULT_CANCELED.
        findViewById(R.id.imageViewBack).setOnClickListener((v) -> onBackPressed());
    }

    private void onSpinnerClick(SpinnerItem spinnerItem) {
        Intent intent = new Intent();
        intent.putExtra("spinnerItem", spinnerItem);
        // The request code travels in the result data as well as in the result callback.
        intent.putExtra("requestCode", requestCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
