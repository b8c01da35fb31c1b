/*
 * Makes a view open SpinnerActivity for picking one item. On each click it wraps the current list
 * in a new DataList and adds the view's tag as the current selection if one is set. It also sends
 * the caller's request code and starts the activity with platform request code 100, from the
 * activity or from a fragment. Unlike MultiSpinnerManager, the list is held in a field that
 * setSpinnerItems can replace.
 */
package com.ixvivex.sderf.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

public class SpinnerManager {

    private List<SpinnerItem> spinnerItems;
    private int requestCode;

    public List<SpinnerItem> getSpinnerItems() {
        return spinnerItems;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * context must be an AppCompatActivity; any other context causes a ClassCastException on
     * click, which is caught and printed.
     */
    public SpinnerManager(View view, int requestCode, Context context, List<SpinnerItem> spinnerItems) {
        this.spinnerItems = spinnerItems;
        this.requestCode = requestCode;

        view.setOnClickListener((v) -> {
            try {
                if (this.spinnerItems.size() == 0) {
                    Utility.show(context, "Nothing for select");
                    return;
                }

                Intent intent = new Intent(context, SpinnerActivity.class);
                Bundle bundle = new Bundle();
                // Reads this.spinnerItems at click time, so setSpinnerItems changes what opens
                // and what counts as empty.
                bundle.putSerializable("spinnerItems", new SpinnerManager.DataList(this.spinnerItems));
                // A non-null tag must be a SpinnerItem, or the cast throws and the click is
                // dropped with a printed trace. The tag is how the current choice reaches the
                // opened screen.
                if (v.getTag() != null) {
                    bundle.putSerializable("spinnerItem", (SpinnerItem) v.getTag());
                }
                bundle.putInt("requestCode", requestCode);
                intent.putExtras(bundle);
                ((AppCompatActivity) context).startActivityForResult(intent, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same as the other constructor, but starts the activity from the fragment, so the result
     * arrives at the fragment's onActivityResult.
     */
    public SpinnerManager(View view, int requestCode, Context context, Fragment fragment, List<SpinnerItem> spinnerItems) {
        this.spinnerItems = spinnerItems;
        this.requestCode = requestCode;

        view.setOnClickListener((v) -> {
            try {
                if (this.spinnerItems.size() == 0) {
                    Utility.show(context, "Nothing for select");
                    return;
                }

                Intent intent = new Intent(context, SpinnerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("spinnerItems", new SpinnerManager.DataList(this.spinnerItems));
                if (v.getTag() != null) {
                    bundle.putSerializable("spinnerItem", (SpinnerItem) v.getTag());
                }
                bundle.putInt("requestCode", requestCode);
                intent.putExtras(bundle);
                fragment.startActivityForResult(intent, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Replaces the reference without copying. The next click opens the new list.
     */
    public void setSpinnerItems(List<SpinnerItem> spinnerItems) {
        this.spinnerItems = spinnerItems;
    }

    /**
     * A Serializable wrapper for the list in the Bundle, read through getSpinnerItems. Every
     * item's extra must also be serializable.
     */
    public static class DataList implements Serializable {
        private final List<SpinnerItem> spinnerItems;

        public DataList(List<SpinnerItem> spinnerItems) {
            this.spinnerItems = spinnerItems;
        }

        public List<SpinnerItem> getSpinnerItems() {
            return spinnerItems;
        }
    }

}
