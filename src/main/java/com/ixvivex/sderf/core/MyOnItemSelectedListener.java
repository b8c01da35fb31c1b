/*
 * An item-selected listener that passes each selection to an abstract callback with the view given
 * at construction instead of the row view, and ignores "nothing selected".
 */
package com.ixvivex.sderf.core;

import android.view.View;
import android.widget.AdapterView;

public abstract class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private final View view;

    public MyOnItemSelectedListener(View view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Drops the row view and the id, and forwards only the stored view and the position.
        onItemSelected(this.view, i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    protected abstract void onItemSelected(View view, int i);

}
