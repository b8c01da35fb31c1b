package com.ixvivex.sderf.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Passes the view given at construction and the whole new text once the text has changed.
 */
public abstract class MyTextWatcher implements TextWatcher {

    private final View view;

    public MyTextWatcher(View view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        afterTextChanged(this.view, editable.toString());
    }

    protected abstract void afterTextChanged(View view, String text);

}
