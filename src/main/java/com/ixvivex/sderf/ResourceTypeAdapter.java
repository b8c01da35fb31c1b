/*
 * Holds a master list of ResourceType items and shows a filtered subset of it in an Android list
 * view. Each change to the search text, category or master list rebuilds the subset with filter()
 * and notifies the view. In "only checked" mode the category is ignored and only items whose
 * isCheck() is true are shown. Each row shows the item's value and count, has minus and plus
 * buttons to change the count, and has a checkbox to toggle the item.
 */
package com.ixvivex.sderf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ResourceTypeAdapter extends BaseAdapter {
    private final List<ResourceType> allResourceTypes;
    /**
     * Filtered view of allResourceTypes that backs getCount() and getItem(); it is rebuilt in
     * place on every filter() call.
     */
    private final List<ResourceType> resourceTypes;
    private final boolean onlyChecked;
    private final Context context;
    /**
     * Search text matched case-insensitively against each item's value; the empty string means no
     * text filter.
     */
    private String filter;
    /**
     * Category to match exactly; the empty string accepts every category.
     */
    private String category;

    public List<ResourceType> getResourceTypes() {
        return resourceTypes;
    }

    public void setCategory(String category) {
        this.category = category;
        filter();
    }

    void filter(String filter) {
        this.filter = filter;
        filter();
    }

    /**
     * Rebuilds resourceTypes from allResourceTypes in master-list order. In onlyChecked mode an
     * item must be checked; otherwise its category must equal category, or category must be empty.
     * A non-empty filter also needs a lowercase substring match: filter "ab" keeps value "Cable"
     * because "cable" contains "ab". Both filter and category must be non-null, since equals() is
     * called on them.
     */
    void filter() {
        resourceTypes.clear();
        if (onlyChecked) {
            if (filter.equals("")) {
                for (ResourceType resourceType : allResourceTypes) {
                    if (resourceType.isCheck()) {
                        resourceTypes.add(resourceType);
                    }
                }
            } else {
                for (ResourceType resourceType : allResourceTypes) {
                    if (resourceType.getValue().toLowerCase().contains(filter.toLowerCase()) && resourceType.isCheck()) {
                        resourceTypes.add(resourceType);
                    }
                }
            }
        } else {
            if (filter.equals("")) {
                for (ResourceType resourceType : allResourceTypes) {
                    if (resourceType.getCategory().equals(category) || category.equals("")) {
                        resourceTypes.add(resourceType);
                    }
                }
            } else {
                for (ResourceType resourceType : allResourceTypes) {
                    if (resourceType.getValue().toLowerCase().contains(filter.toLowerCase()) && (resourceType.getCategory().equals(category) || category.equals(""))) {
                        resourceTypes.add(resourceType);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public ResourceTypeAdapter(final List<ResourceType> allResourceTypes, final Context context, boolean onlyChecked) {
        this.allResourceTypes = allResourceTypes;
        this.resourceTypes = new ArrayList<>();
        this.onlyChecked = onlyChecked;
        this.context = context;
        // category must be set before filter("") runs, because filter() calls category.equals and
        // a null category would throw.
        this.category = "";

        filter("");
    }

    @Override
    public int getCount() {
        return resourceTypes.size();
    }

    @Override
    public ResourceType getItem(int i) {
        return resourceTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView textView, textViewNumber;
        private ImageView imageViewMinus, imageViewPlus;
        private CheckBox checkBox;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // A throwaway FrameLayout is passed as parent so the layout params are resolved
            // without attaching the row; the parent list view attaches it itself.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_resouce_type, new FrameLayout(context), false);
            viewHolder = new ViewHolder();
            viewHolder.textView = view.findViewById(R.id.textView);
            viewHolder.textViewNumber = view.findViewById(R.id.textViewNumber);
            viewHolder.imageViewMinus = view.findViewById(R.id.imageViewMinus);
            viewHolder.imageViewPlus = view.findViewById(R.id.imageViewPlus);
            viewHolder.checkBox = view.findViewById(R.id.checkBox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ResourceType resourceType = getItem(i);
        viewHolder.textView.setText(resourceType.getValue());
        viewHolder.textViewNumber.setText(String.valueOf(resourceType.getCount()));
        if (onlyChecked) {
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }
        viewHolder.checkBox.setChecked(resourceType.isCheck());
        // Listeners are set again on every bind, so a recycled row always acts on the item it
        // currently shows.
        viewHolder.imageViewMinus.setOnClickListener(view1 -> {
            resourceType.minus();
            // Only in onlyChecked mode and only when the count reaches zero is the list
            // re-filtered, which drops the item if isCheck() now returns false.
            if (onlyChecked) {
                if (resourceType.getCount() == 0) {
                    filter();
                }
            }
            notifyDataSetChanged();
        });
        viewHolder.imageViewPlus.setOnClickListener(view1 -> {
            resourceType.plus();
            notifyDataSetChanged();
        });

        viewHolder.checkBox.setOnClickListener(view1 -> {
            resourceType.change();
            notifyDataSetChanged();
        });

        return view;
    }

    public void addAll(final List<ResourceType> allResourceTypes) {
        // Appends to the list object given to the constructor, so the caller's list grows too.
        this.allResourceTypes.addAll(allResourceTypes);

        filter();

        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the caller's list as well, since the adapter holds a reference to it rather than
        // a copy.
        allResourceTypes.clear();

        filter();

        notifyDataSetChanged();
    }
}
