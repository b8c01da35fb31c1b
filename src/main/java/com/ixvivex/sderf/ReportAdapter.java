/*
 * Backs the report list with an in-memory list of Report objects, binding each to a recycled row
 * through a cached ViewHolder and loading its photo with Glide. Callers replace content through
 * clear then addAll, and each of those notifies the list view.
 */
package com.ixvivex.sderf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivex.sderf.core.Utility;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseAdapter {
    private final List<Report> reports = new ArrayList<>();
    private final Context context;

    public ReportAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Report getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_report, new FrameLayout(context), false);
            viewHolder = new ViewHolder();
            viewHolder.imageViewPhoto = convertView.findViewById(R.id.imageViewPhoto);
            viewHolder.textViewRemark = convertView.findViewById(R.id.textViewRemark);
            viewHolder.textViewName = convertView.findViewById(R.id.textViewName);
            viewHolder.textViewDate = convertView.findViewById(R.id.textViewDate);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        Report report = getItem(position);
        viewHolder.textViewRemark.setText(report.getRemark());
        viewHolder.textViewName.setText(report.getName());
        viewHolder.textViewDate.setText(report.getDate());
        // Glide loads on every bind, so a recycled row's image is replaced with the current
        // report's photo.
        Glide.with(context).load(Utility.photoURL(report.getPhoto())).fitCenter().into(viewHolder.imageViewPhoto);
        return convertView;
    }

    public void addAll(List<Report> list) {
        reports.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        reports.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike addAll and clear, this does not call notifyDataSetChanged, so the caller must do that
     * for the row to appear.
     */
    public void add(Report report) {
        reports.add(report);
    }


    private static class ViewHolder {
        private ImageView imageViewPhoto;
        private TextView textViewRemark;
        private TextView textViewName;
        private TextView textViewDate;
    }
}
