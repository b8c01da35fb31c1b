/*
 * Backs the single-select list. allSpinnerItems is a copy of the given items, and spinnerItems is
 * the caller's own list, which filter clears and refills. Each row is a new padded TextView. The
 * row whose key string matches the item set through setSpinnerItem gets the bg_color background.
 * Tapping a row hands its item to the OnSpinnerListener.
 */
package com.ixvivex.sderf.core;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvivex.sderf.R;

import java.util.ArrayList;
import java.util.List;

class SpinnerAdapter extends BaseAdapter {

    private final List<SpinnerItem> spinnerItems;
    private final Context context;
    private final OnSpinnerListener onSpinnerListener;
    private final List<SpinnerItem> allSpinnerItems = new ArrayList<>();
    private SpinnerItem spinnerItem;

    /**
     * Changes the caller's list in place, and takes matches from the copy made at construction, so
     * later changes to the caller's list are not picked up.
     */
    void filter(String s) {
        spinnerItems.clear();
        if (s.equals(""))
            this.spinnerItems.addAll(this.allSpinnerItems);
        else {
            String s1 = s.toLowerCase();
            for (SpinnerItem spinnerItem : allSpinnerItems) {
                if (spinnerItem.getValue().toLowerCase().contains(s1))
                    spinnerItems.add(spinnerItem);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The copy is taken before any filtering, so the full set survives after filter clears the
     * caller's list.
     */
    SpinnerAdapter(List<SpinnerItem> spinnerItems, Context context, OnSpinnerListener onSpinnerListener) {
        this.allSpinnerItems.addAll(spinnerItems);
        this.spinnerItems = spinnerItems;
        this.context = context;
        this.onSpinnerListener = onSpinnerListener;
    }

    /**
     * Sets the item to highlight and redraws. Matching is by key string, so a deserialized copy of
     * the item still matches.
     */
    void setSpinnerItem(SpinnerItem spinnerItem) {
        this.spinnerItem = spinnerItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return spinnerItems.size();
    }

    @Override
    public SpinnerItem getItem(int i) {
        return spinnerItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int i, View view, @NonNull ViewGroup viewGroup) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        // getDimension converts dp16 to pixels, and the cast drops any fraction.
        int n = (int) context.getResources().getDimension(R.dimen.dp16);
        textView.setPadding(n, n, n, n);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        final SpinnerItem spinnerItem = getItem(i);
        textView.setText(spinnerItem.getValue());
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // Rows start white and only the selected key gets bg_color, because each call builds a new
        // view with no earlier state to clear.
        if (this.spinnerItem != null && this.spinnerItem.getKeyString().equals(spinnerItem.getKeyString())) {
            textView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color));
        }
        // Captures this row's item, so the click reports the item the row was built for.
        textView.setOnClickListener(v -> onSpinnerListener.onSpinnerClick(spinnerItem));
        return textView;
    }

    interface OnSpinnerListener {
        void onSpinnerClick(SpinnerItem spinnerItem);
    }
}
