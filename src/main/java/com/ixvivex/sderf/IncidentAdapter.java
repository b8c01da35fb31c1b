/*
 * Binds incidents to the rows of a list adapter, recycling row views through a ViewHolder kept in
 * each view's tag. Each bind fills the texts and the flag from the Incident and wires the row and
 * its buttons to abstract callbacks that a subclass implements, so the adapter itself does no
 * navigation. The change-status button appears only when the constructor flag is set and the
 * incident is not complete. Data enters through addAll, which appends, and leaves through clear;
 * both refresh the list.
 */
package com.ixvivex.sderf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class IncidentAdapter extends BaseAdapter {
    private final Context context;
    private final List<Incident> incidents = new ArrayList<>();
    /**
     * Fixed per adapter; getView combines it with Incident.isComplete to decide whether the
     * change-status button shows.
     */
    private final boolean isPlatoonAndAbove;

    public IncidentAdapter(Context context, boolean isPlatoonAndAbove) {
        this.context = context;
        this.isPlatoonAndAbove = isPlatoonAndAbove;
    }

    @Override
    public int getCount() {
        return incidents.size();
    }

    @Override
    public Incident getItem(int position) {
        return incidents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Passing a throwaway FrameLayout as parent with attachToRoot false lets the inflater
            // build layout params for the row's root without attaching it anywhere.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_incident,
                    new FrameLayout(context), false);
            viewHolder = new ViewHolder();

            viewHolder.textViewType = view.findViewById(R.id.textViewType);
            viewHolder.textViewAllDetail = view.findViewById(R.id.textViewAllDetail);
            viewHolder.textViewIncidentType = view.findViewById(R.id.textViewIncidentType);
            viewHolder.textViewLevel = view.findViewById(R.id.textViewLevel);
            viewHolder.textViewDescription = view.findViewById(R.id.textViewDescription);
            viewHolder.textViewNameMobile = view.findViewById(R.id.textViewNameMobile);
            viewHolder.textViewNOAP = view.findViewById(R.id.textViewNOAP);
            viewHolder.textViewReportedTime = view.findViewById(R.id.textViewReportedTime);
            viewHolder.textViewIncidentTime = view.findViewById(R.id.textViewIncidentTime);
            viewHolder.buttonViewReport = view.findViewById(R.id.buttonViewReport);
            viewHolder.buttonViewWeather = view.findViewById(R.id.buttonViewWeather);
            viewHolder.buttonViewRoadBlock = view.findViewById(R.id.buttonViewRoadBlock);
            viewHolder.buttonChangeStatus = view.findViewById(R.id.buttonChangeStatus);
            viewHolder.imageViewFlag = view.findViewById(R.id.imageViewFlag);

            // Keeping the holder in the tag lets a recycled view skip the findViewById lookups on
            // later binds.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Incident incident = getItem(position);

        // Type "1" is labelled rural and shows village, tehsil and district, each after its string
        // label, e.g. "Village A, Tehsil B, District C" when the labels read so; any other type is
        // urban and shows only town and district.
        if (incident.getType().equals("1")) {
            viewHolder.textViewAllDetail.setText(String.format("%s %s, %s %s, %s %s",
                    context.getString(R.string.village), incident.getVillage(),
                    context.getString(R.string.tehsil), incident.getTehsil(),
                    context.getString(R.string.district), incident.getDistrict()
            ));
            viewHolder.textViewType.setText(R.string.rural);
        } else {
            viewHolder.textViewType.setText(R.string.urban);
            viewHolder.textViewAllDetail.setText(String.format("%s %s, %s %s",
                    context.getString(R.string.town), incident.getTown(),
                    context.getString(R.string.district), incident.getDistrict()));
        }
        viewHolder.textViewIncidentType.setText(String.format("%s\n%s", context.getString(R.string.incident_type),
                incident.getIncidentType()));
        viewHolder.textViewLevel.setText(incident.getLevel());
        viewHolder.textViewNOAP.setText(incident.getNap());
        // The reported date carries the reported_time label and the incident date the
        // incident_time label, as in Utility.showIncident.
        viewHolder.textViewReportedTime.setText(String.format(
                "%s\n%s", context.getString(R.string.reported_time), incident.getReportedDate()));
        viewHolder.textViewIncidentTime.setText(String.format(
                "%s\n%s", context.getString(R.string.incident_time), incident.getDate()));
        viewHolder.textViewDescription.setText(incident.getDescription().trim());
        viewHolder.textViewNameMobile.setText(String.format("%s [%s]", incident.getName(), incident.getMobile()));


        // Listeners are set on every bind, not only at inflation, because a recycled view would
        // otherwise still point at the incident it showed before.
        viewHolder.buttonViewReport.setOnClickListener(v -> onReport(incident));
        viewHolder.imageViewFlag.setImageResource(incident.getImage());
        viewHolder.buttonViewWeather.setOnClickListener(v -> onWeather(incident));
        viewHolder.buttonViewRoadBlock.setOnClickListener(v -> onRoadBlock(incident));
        // Both branches set the visibility, since a recycled row may still carry the state of its
        // previous incident.
        if (isPlatoonAndAbove && !incident.isComplete()) {
            viewHolder.buttonChangeStatus.setVisibility(View.VISIBLE);
            viewHolder.buttonChangeStatus.setOnClickListener(v -> onStatus(incident));
        } else {
            viewHolder.buttonChangeStatus.setVisibility(View.GONE);
        }

        view.setOnClickListener(v -> onClick(incident));

        return view;
    }

    /**
     * Appends to what is already held; to replace the list, call clear first. notifyDataSetChanged
     * makes the list rebind its rows.
     */
    public void addAll(List<Incident> incidents) {
        this.incidents.addAll(incidents);
        notifyDataSetChanged();
    }

    public void clear() {
        incidents.clear();
        notifyDataSetChanged();
    }

    /**
     * Each callback receives the incident bound to the row whose control was tapped.
     */
    protected abstract void onReport(Incident incident);

    protected abstract void onWeather(Incident incident);

    protected abstract void onRoadBlock(Incident incident);

    protected abstract void onClick(Incident incident);

    protected abstract void onStatus(Incident incident);

    private static class ViewHolder {
        private TextView textViewType, textViewAllDetail, textViewIncidentType,
                textViewLevel, textViewDescription, textViewNameMobile,
                textViewNOAP, textViewReportedTime, textViewIncidentTime;
        private Button buttonViewReport, buttonViewWeather, buttonViewRoadBlock, buttonChangeStatus;
        private ImageView imageViewFlag;
    }
}
