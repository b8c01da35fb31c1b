/*
 * An ArrayAdapter for single-choice spinners of SpinnerItem that keeps its own list beside the
 * superclass list, and takes getCount and getItem from its own list. add skips an item whose key
 * string is already present, but addAll adds without that check. The closed spinner shows the
 * item's value in a fresh single-line TextView in the given color. Dropdown rows are inflated from
 * spinner_list_item and reuse their TextView through the view tag. getPosition maps a key string
 * back to its index.
 */
package com.ixvivex.sderf.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvivex.sderf.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class MainSpinnerAdapter extends ArrayAdapter<SpinnerItem> {
    private final List<SpinnerItem> spinnerItems;
    private final Context context;
    private final int color;

    /**
     * The given list becomes the adapter's own list, and add, addAll and clear change it in place.
     * The superclass gets a separate empty list, so items passed here are counted by getCount but
     * are not in the superclass list.
     */
    public MainSpinnerAdapter(Context context, List<SpinnerItem> spinnerItems, int color) {
        super(context, R.layout.spinner_list_item, new ArrayList<>());
        this.color = color;
        this.spinnerItems = spinnerItems;
        this.context = context;
    }

    public MainSpinnerAdapter(Context context, int color) {
        super(context, R.layout.spinner_list_item, new ArrayList<>());
        this.color = color;
        this.spinnerItems = new ArrayList<>();
        this.context = context;
    }

    @Override
    public void add(@Nullable SpinnerItem object) {
        if (notIn(object)) {
            super.add(object);
            spinnerItems.add(object);
        }
    }

    /**
     * Does a linear scan with case-sensitive equals on key strings. For example, with keys "A1"
     * and "B2" present, adding a "B2" item is skipped but adding a "b2" item is not.
     */
    private boolean notIn(SpinnerItem object) {
        boolean flag = true;
        for (SpinnerItem spinnerItem : spinnerItems) {
            if (spinnerItem.getKeyString().equals(object.getKeyString())) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    @Override
    public void addAll(@NonNull Collection<? extends SpinnerItem> collection) {
        super.addAll(collection);
        spinnerItems.addAll(collection);
    }

    @Override
    public int getCount() {
        return spinnerItems.size();
    }

    @Nullable
    @Override
    public SpinnerItem getItem(int position) {
        return spinnerItems.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // With a non-null root, inflate attaches the layout to that new FrameLayout and
            // returns the FrameLayout. The TextView is found inside it and kept as the tag, so a
            // recycled row skips findViewById.
            convertView = Objects.requireNonNull((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_list_item, new FrameLayout(context));
            textView = convertView.findViewById(R.id.textView);
            convertView.setTag(textView);
        } else
            textView = (TextView) convertView.getTag();
        textView.setText(Objects.requireNonNull(getItem(position)).getValue());
        return convertView;
    }

    @Override
    public void clear() {
        super.clear();
        this.spinnerItems.clear();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Builds a new TextView on every call and ignores convertView, so the closed spinner
        // always uses the adapter's color and a single line.
        TextView textView = new TextView(context);
        textView.setSingleLine();
        textView.setMaxLines(1);
        textView.setTextColor(color);
        textView.setText(Objects.requireNonNull(getItem(position)).getValue());
        return textView;
    }

    /**
     * Returns the index of the first item whose key string matches, ignoring case, or -1 if none
     * does. For example, with keys "A1" and "B2", getPosition("b2") returns 1.
     */
    public int getPosition(String value) {
        for (int i = 0; i < spinnerItems.size(); i++) {
            SpinnerItem item = spinnerItems.get(i);
            if (item.getKeyString().equalsIgnoreCase(value))
                return i;
        }
        return -1;
    }
}
