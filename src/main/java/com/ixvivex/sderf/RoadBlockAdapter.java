/*
 * Lists blocked-road entries, one row per RoadBlock, and gives each row up to two actions. One
 * opens a map dialog that draws the stored route and frames its start and end points. The other,
 * shown only on the user's own entries, opens a confirm dialog that asks the server to clear the
 * block. Rows come from the in-memory list, which callers replace through clear and addAll, and a
 * confirmed clear drops the entry locally so the list updates without a reload. The context must
 * be an Activity, because the clear call casts it for ApiCaller.
 */
package com.ixvivex.sderf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Utility;
import com.ixvivex.sderf.location.RoadPath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoadBlockAdapter extends BaseAdapter {
    /**
     * Backing list for the rows. Only addAll, clear and a confirmed server clear change it, and
     * each of those calls notifyDataSetChanged.
     */
    private final List<RoadBlock> roadBlocks;
    private final Context context;

    public RoadBlockAdapter(Context context) {
        this.roadBlocks = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return roadBlocks.size();
    }

    @Override
    public RoadBlock getItem(int i) {
        return roadBlocks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart by position alone.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflating against a throwaway FrameLayout without attaching lets the row's root
            // layout parameters resolve, while the ListView still does the attaching.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_road_block, new FrameLayout(context), false);
            viewHolder = new ViewHolder();
            viewHolder.textViewType = view.findViewById(R.id.textViewType);
            viewHolder.textViewFrom = view.findViewById(R.id.textViewFrom);
            viewHolder.textViewTo = view.findViewById(R.id.textViewTo);
            viewHolder.textViewDistrict = view.findViewById(R.id.textViewDistrict);
            viewHolder.textViewMap = view.findViewById(R.id.textViewMap);
            viewHolder.textViewTime = view.findViewById(R.id.textViewTime);
            viewHolder.textViewClear = view.findViewById(R.id.textViewClear);
            // The two action labels are fixed underlined text, so they are set once per inflated
            // row rather than on each bind.
            viewHolder.textViewClear.setText(Utility.html(String.format("<u>%s</u>", context.getString(R.string.clear_blocked_road))));
            viewHolder.textViewMap.setText(Utility.html(String.format("<u>%s</u>", context.getString(R.string.view_map))));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Rows are recycled, so each field and visibility below is set on every bind to overwrite
        // whatever the previous item left.
        RoadBlock roadBlock = getItem(i);

        viewHolder.textViewType.setText(roadBlock.getType());

        viewHolder.textViewFrom.setText(roadBlock.getFrom());

        viewHolder.textViewTo.setText(roadBlock.getTo());

        // Entries with no route data hide the map link, since showMap builds its polyline from
        // that string.
        if (roadBlock.getBRoot().equals("")) {
            viewHolder.textViewMap.setVisibility(View.GONE);
        } else {
            viewHolder.textViewMap.setVisibility(View.VISIBLE);
            viewHolder.textViewMap.setOnClickListener(v -> showMap(roadBlock));
        }

        // The clear link shows only when the entry's "my" field reads true in any letter case,
        // e.g. "TRUE" or "true".
        if (roadBlock.getMy().equalsIgnoreCase("true")) {
            viewHolder.textViewClear.setVisibility(View.VISIBLE);
            viewHolder.textViewClear.setOnClickListener(v -> clearBlock(roadBlock));
        } else
            viewHolder.textViewClear.setVisibility(View.GONE);

        viewHolder.textViewTime.setText(roadBlock.getDate());

        viewHolder.textViewDistrict.setText(roadBlock.getDistrict());

        return view;
    }

    private void clearBlock(RoadBlock roadBlock) {

        // Cancelable false means back presses and outside taps are ignored, so only the Close
        // button or a successful clear closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.are_you_sure)
                .setMessage(R.string.want_to_clear_this_road)
                .setCancelable(false)
                .setNegativeButton(R.string.close, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.ok, null)
                .create();
        alertDialog.show();

        // Listener set after show() so the dialog stays open until the server confirms
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(v -> {

            // The server identifies the entry by its block_id alone.
            Data data = new Data();
            data.put("block_id", roadBlock.getId());

            // Casting the context to Activity is why this adapter must be built from an Activity.
            new ApiCaller((Activity) context, (response, tag) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On an unsuccessful reply the dialog stays open and the list is untouched, so
                    // the user can retry; the server's message is shown either way. A reply that
                    // is not JSON or lacks "success" lands in the catch, with the dialog still
                    // open.
                    if (jsonObject.getBoolean("success")) {
                        alertDialog.dismiss();
                        // remove(Object) drops the first list element equal to this entry, and the
                        // row vanishes once notifyDataSetChanged redraws the list.
                        roadBlocks.remove(roadBlock);
                        notifyDataSetChanged();
                    }
                    Utility.show(context, jsonObject.getString("message"));
                } catch (Exception e) {
                    Utility.show(context, e);
                }
            }, 1, data.toString(), context.getString(R.string.please_wait)).start("clearBlockedRoad");

        });
    }

    /**
     * Caches the seven row views in the row's tag, so findViewById runs once per inflated row and
     * not on each bind.
     */
    private static class ViewHolder {
        private TextView textViewType;
        private TextView textViewFrom;
        private TextView textViewTo;
        private TextView textViewDistrict;
        private TextView textViewMap;
        private TextView textViewTime;
        private TextView textViewClear;
    }

    private void showMap(RoadBlock roadBlock) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_map, new FrameLayout(context), false);

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        alertDialog.show();

        MapView mapView = view.findViewById(R.id.mapView);
        mapView.setVisibility(View.VISIBLE);
        // A dialog-hosted MapView gets none of the activity lifecycle, so onCreate and onResume
        // are called by hand right after show(), and onPause and onDestroy on dismissal.
        mapView.onCreate(alertDialog.onSaveInstanceState());
        mapView.onResume();
        alertDialog.setOnDismissListener(dialog -> {
            mapView.onPause();
            mapView.onDestroy();
        });
        mapView.getMapAsync((GoogleMap googleMap) -> {

            // RoadPath parses the entry's route string. When it yields no polyline, the map still
            // frames the two endpoints.
            RoadPath roadPath = new RoadPath(roadBlock.getBRoot());
            if (roadPath.getPolylineOptions() != null) {

                googleMap.addPolyline(roadPath.getPolylineOptions());
            }

            // The bounds cover only the from and to points, not the whole polyline.
            LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

            latLngBoundsBuilder.include(new LatLng(roadBlock.getLat(), roadBlock.getLng()));
            latLngBoundsBuilder.include(new LatLng(roadBlock.getTo_lat(), roadBlock.getTo_lng()));

            // The padding is a tenth of the screen width. For example, a screen 1080 px wide gives
            // (int) 108.0 = 108 px on each side.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), (int) (context.getResources().getDisplayMetrics().widthPixels * 0.1)));
        });

    }

    /**
     * Appends rather than replaces, so callers that reload must call clear first, as the list
     * screen does.
     */
    public void addAll(List<RoadBlock> roadBlocks) {
        this.roadBlocks.addAll(roadBlocks);
        notifyDataSetChanged();
    }

    public void clear() {
        this.roadBlocks.clear();
        notifyDataSetChanged();
    }

}
