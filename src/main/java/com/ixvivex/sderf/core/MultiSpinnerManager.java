/*
 * Makes a view open MultiSpinnerActivity when clicked. The item list is wrapped in a DataList and
 * sent in the extras along with the caller's request code. The activity is started from the
 * activity context or from a fragment with platform request code 200. The caller's own code
 * travels in the extras, so the result handler can tell which selector returned. Check flags are
 * toggled on the shared SpinnerItem objects, so the caller's list reflects the choices.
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

public class MultiSpinnerManager {

    public DataList dataList;
    private final int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * context must be an AppCompatActivity; any other context causes a ClassCastException on
     * click, which is caught and printed.
     */
    public MultiSpinnerManager(View view, int requestCode, Context context, List<SpinnerItem> spinnerItems) {
        this.dataList = new DataList(spinnerItems);
        this.requestCode = requestCode;

        view.setOnClickListener((v) -> {
            try {
                // Tests the list captured at construction. An empty list shows a message and does
                // not open the screen.
                if (spinnerItems.size() == 0) {
                    Utility.show(context, "Nothing for select");
                    return;
                }

                Intent intent = new Intent(context, MultiSpinnerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("spinnerItems", this.dataList);
                bundle.putInt("requestCode", requestCode);
                intent.putExtras(bundle);
                ((AppCompatActivity) context).startActivityForResult(intent, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same as the other constructor, but starts the activity from the fragment, so the result
     * arrives at the fragment's onActivityResult.
     */
    public MultiSpinnerManager(View view, int requestCode, Context context, Fragment fragment, List<SpinnerItem> spinnerItems) {
        this.dataList = new DataList(spinnerItems);
        this.requestCode = requestCode;

        view.setOnClickListener((v) -> {
            try {
                if (spinnerItems.size() == 0) {
                    Utility.show(context, "Nothing for select");
                    return;
                }

                Intent intent = new Intent(context, MultiSpinnerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("spinnerItems", this.dataList);
                bundle.putInt("requestCode", requestCode);
                intent.putExtras(bundle);
                fragment.startActivityForResult(intent, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * A Serializable wrapper so the list can go into a Bundle. Every item's extra object must also
     * be serializable for the list to be written.
     */
    public static class DataList implements Serializable {
        public final List<SpinnerItem> spinnerItems;

        public DataList(List<SpinnerItem> spinnerItems) {
            this.spinnerItems = spinnerItems;
        }
    }
}
