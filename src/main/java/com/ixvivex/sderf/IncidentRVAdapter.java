/*
 * Shows incidents in the same row layout as IncidentAdapter, but with the row's buttons hidden and
 * the whole row as the only tap target. Rows are bound from the held list, and a row tap hands its
 * current incident to the abstract onClick. addAll appends to the list and clear empties it, and
 * getIncidents exposes it live so that IncidentMapActivity can search it when a marker is tapped.
 */
package com.ixvivex.sderf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class IncidentRVAdapter extends RecyclerView.Adapter<IncidentRVAdapter.ViewHolder> {
    private final Context context;
    private final List<Incident> incidents = new ArrayList<>();

    public List<Incident> getIncidents() {
        // Returns the held list itself, not a copy; IncidentMapActivity only reads it.
        return incidents;
    }

    public IncidentRVAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return incidents.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params while leaving attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.adapter_incident, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Incident incident = incidents.get(position);

        // Same choice as IncidentAdapter: type "1" is rural with village, tehsil and district, and
        // any other type is urban with town and district.
        if (incident.getType().equals("1")) {
            holder.textViewAllDetail.setText(String.format("%s %s, %s %s, %s %s",
                    context.getString(R.string.village), incident.getVillage(),
                    context.getString(R.string.tehsil), incident.getTehsil(),
                    context.getString(R.string.district), incident.getDistrict()
            ));
            holder.textViewType.setText(R.string.rural);
        } else {
            holder.textViewType.setText(R.string.urban);
            holder.textViewAllDetail.setText(String.format("%s %s, %s %s",
                    context.getString(R.string.town), incident.getTown(),
                    context.getString(R.string.district), incident.getDistrict()));
        }
        holder.textViewIncidentType.setText(String.format("%s\n%s", context.getString(R.string.incident_type),
                incident.getIncidentType()));
        holder.textViewLevel.setText(incident.getLevel());
        holder.textViewNOAP.setText(incident.getNap());
        // The reported date carries the reported_time label and the incident date the
        // incident_time label, as in Utility.showIncident.
        holder.textViewReportedTime.setText(String.format(
                "%s\n%s", context.getString(R.string.reported_time), incident.getReportedDate()));
        holder.textViewIncidentTime.setText(String.format(
                "%s\n%s", context.getString(R.string.incident_time), incident.getDate()));
        holder.textViewDescription.setText(incident.getDescription().trim());
        holder.textViewNameMobile.setText(String.format("%s [%s]", incident.getName(), incident.getMobile()));
        // No listener is set while binding, because ViewHolder installs the row listener once and
        // it looks up its incident at click time.
        holder.imageViewFlag.setImageResource(incident.getImage());

    }

    /**
     * Appends; call clear first to replace the list.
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
     * Receives the incident of a tapped row; IncidentMapActivity uses it to zoom to that
     * incident's marker.
     */
    protected abstract void onClick(Incident incident);

    /**
     * An inner, non-static class, so its click listener can read the adapter's incidents and call
     * its onClick.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewType, textViewAllDetail, textViewIncidentType,
                textViewLevel, textViewDescription, textViewNameMobile,
                textViewNOAP, textViewReportedTime, textViewIncidentTime;
        private final ImageView imageViewFlag;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewType = itemView.findViewById(R.id.textViewType);
            textViewAllDetail = itemView.findViewById(R.id.textViewAllDetail);
            textViewIncidentType = itemView.findViewById(R.id.textViewIncidentType);
            textViewLevel = itemView.findViewById(R.id.textViewLevel);
            textViewDescription = itemView.findViewById(R.id.textViewDescription);
            textViewNameMobile = itemView.findViewById(R.id.textViewNameMobile);
            textViewNOAP = itemView.findViewById(R.id.textViewNOAP);
            textViewReportedTime = itemView.findViewById(R.id.textViewReportedTime);
            textViewIncidentTime = itemView.findViewById(R.id.textViewIncidentTime);

            imageViewFlag = itemView.findViewById(R.id.imageViewFlag);

            // Hides the row's button group, since this adapter has no callbacks for those buttons.
            itemView.findViewById(R.id.linearLayoutIncidentButton).setVisibility(View.GONE);

            // The position is read at click time so a moved row reports its current incident; a
            // tap while the position is NO_POSITION (before layout) is ignored.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onClick(incidents.get(getAdapterPosition()));
            });
        }
    }
}
