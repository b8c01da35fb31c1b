/*
 * Backs the multi-select list. allSpinnerItems is the caller's list, and spinnerItems is the
 * visible subset that filter rebuilds. Each row shows the item's value and a check box. A click
 * toggles the check flag on the shared SpinnerItem itself, so the choice survives filtering and
 * goes back with the caller's DataList.
 */
package com.ixvivex.sderf.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvivex.sderf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class MultiSpinnerAdapter extends BaseAdapter {

    private final List<SpinnerItem> spinnerItems;
    private final List<SpinnerItem> allSpinnerItems;
    private final Context context;

    /**
     * Clears and refills the visible list by case-insensitive substring match on the value. For
     * example, "nor" keeps "North" and "Minor" but drops "South".
     */
    void filter(String s) {
        this.spinnerItems.clear();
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
     * Keeps a reference to the caller's list, not a copy, and calls filter("") so that every item
     * is visible at the start.
     */
    MultiSpinnerAdapter(List<SpinnerItem> spinnerItems, Context context) {
        this.allSpinnerItems = spinnerItems;
        this.spinnerItems = new ArrayList<>();
        this.context = context;
        filter("");
    }

    @Override
    public int getCount() {
        return spinnerItems.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return spinnerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = Objects.requireNonNull((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_spinner_list_item, new FrameLayout(context));
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = view.findViewById(R.id.textView);
            viewHolder.checkBox = view.findViewById(R.id.checkBox);
            // The listener is attached once per row view and reads its item from the check box
            // tag. After the row is reused for another position, the click still toggles the item
            // currently shown.
            viewHolder.checkBox.setOnClickListener(v -> {
                ((SpinnerItem) v.getTag()).change();
                notifyDataSetChanged();
            });
            view.setTag(viewHolder);
            return createView(view, viewHolder, position);
        } else
            return createView(view, (ViewHolder) view.getTag(), position);
    }

    private static class ViewHolder {
        private TextView textView;
        private CheckBox checkBox;
    }

    /**
     * Sets the text, checked state and tag on every bind, so a reused row never shows the previous
     * item's state.
     */
    private View createView(View view, ViewHolder viewHolder, int position) {
        SpinnerItem spinnerItem = getItem(position);
        viewHolder.textView.setText(spinnerItem.getValue());
        viewHolder.checkBox.setChecked(spinnerItem.isCheck());
        viewHolder.checkBox.setTag(spinnerItem);
        return view;
    }


}
