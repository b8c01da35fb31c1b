/*
 * Supplies drop-down suggestions for a text field. Each typed constraint is sent as a "text" value
 * in an ApiCaller request started under "VillageAutoComplete", and each entry in the JSON reply's
 * "data" array becomes a SpinnerItem with a display label and a LatLng. The reply callback
 * replaces the adapter's list and notifies observers itself, while publishResults only reacts to
 * the FilterResults object. getItem and getView show the labels, and getSpinnerItem returns the
 * whole item, coordinates included.
 */
package com.ixvivex.sderf;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.SpinnerItem;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private final Activity activity;
	/**
	 * Each reply replaces this list outright rather than adding to it; it starts empty, so
	 * getCount is 0 until a reply arrives.
	 */
	private ArrayList<SpinnerItem> data;

	AutoCompleteAdapter(Activity activity) {
		super(activity, android.R.layout.simple_list_item_1);
		this.activity = activity;
		data = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position).getValue();
	}

	public SpinnerItem getSpinnerItem(int position) {
		return data.get(position);
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) Objects.requireNonNull(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// With a non-null root and no attach flag, inflate attaches the row to the new
			// FrameLayout and returns that FrameLayout, so convertView is the wrapper; the
			// TextView is stored as its tag so reused rows skip the lookup.
			convertView = vi.inflate(R.layout.spinner_list_item, new FrameLayout(activity));
			textView = convertView.findViewById(R.id.textView);
			convertView.setTag(textView);
		} else
			textView = (TextView) convertView.getTag();
		textView.setText(data.get(position).getValue());
		return convertView;
	}

	@NonNull
	@Override
	public Filter getFilter() {
		return new Filter() {
			@NonNull
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint sends no request and returns empty results.
				if (constraint != null) {
					Data data = new Data();
					data.put("text", constraint.toString());
					new ApiCaller(activity, (response, status) -> {
						Log.e("ABCD", response);
						ArrayList<SpinnerItem> list = new ArrayList<>();
						try {
							JSONObject json = new JSONObject(response);
							if (json.getBoolean("success")) {
								JSONArray jsonArray = json.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									LatLng latLng = new LatLng(Double.parseDouble(jsonObject.getString("lat")), Double.parseDouble(jsonObject.getString("lng")));
									// The label joins name and distance, so name "Alpha" with dist
									// "2 km" gives "Alpha [2 km]".
									list.add(new SpinnerItem("", String.format("%s [%s]", jsonObject.getString("name"), jsonObject.getString("dist")), latLng));
								}
							}
						} catch (Exception e) {
							// A parse error stops the loop, but entries added before it stay in
							// the list.
							e.printStackTrace();
						}
						// Runs whether parsing worked or success was false, so a failed or
						// unsuccessful reply clears the shown suggestions.
						results.values = list;
						results.count = list.size();
						AutoCompleteAdapter.this.data = list;
						AutoCompleteAdapter.this.notifyDataSetChanged();
					}, 1, data.toString(), null).start("VillageAutoComplete");
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Null or empty results invalidate the list instead of just refreshing it.
				if (results != null && results.count > 0)
					AutoCompleteAdapter.this.notifyDataSetChanged();
				else
					AutoCompleteAdapter.this.notifyDataSetInvalidated();
			}
		};
	}
}
