/*
 * Shows a list of weather reports in a ListView. Each row is a card showing the report's type,
 * hours, expected hours, reported time, icon and colour, all taken from its Weather object. Rows
 * are recycled through a ViewHolder stored in the view's tag. Callers replace the data by calling
 * clear and then addAll, and each call notifies the list.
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

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

public class WeatherAdapter extends BaseAdapter {

    private final Context context;
    private final List<Weather> weathers = new ArrayList<>();

    public WeatherAdapter(Context context){
        this.context=context;
    }

    @Override
    public int getCount() {
        return weathers.size();
    }

    @Override
    public Weather getItem(int position) {
        return weathers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so the list has no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            // Inflating against a throwaway FrameLayout with attachToRoot false gives the row its
            // layout params without attaching it.
            convertView=LayoutInflater.from(context).inflate(R.layout.adapter_weather, new FrameLayout(context), false);

            viewHolder=new ViewHolder();
            viewHolder.textViewType=convertView.findViewById(R.id.textViewType);
            viewHolder.textView1=convertView.findViewById(R.id.textView1);
            viewHolder.textView2=convertView.findViewById(R.id.textView2);
            viewHolder.textView3=convertView.findViewById(R.id.textView3);
            viewHolder.imageViewType=convertView.findViewById(R.id.imageViewType);
            viewHolder.cardView=convertView.findViewById(R.id.cardView);
            convertView.setTag(viewHolder);
        }
        else {
            // A recycled row reuses the holder found at inflation and skips the findViewById
            // lookups.
            viewHolder=(ViewHolder) convertView.getTag();
        }
        Weather weather=getItem(position);
        viewHolder.textViewType.setText(weather.getType());
        // Each label comes from a string resource and is followed by the raw value, giving "label:
        // value".
        viewHolder.textView1.setText(String.format("%s: %s", context.getString(R.string.number_of_hours), weather.getHours()));
        viewHolder.textView2.setText(String.format("%s: %s", context.getString(R.string.expected_number_of_hours), weather.getExpectedHours()));
        viewHolder.textView3.setText(String.format("%s: %s", context.getString(R.string.reported_time), weather.getDate()));
        viewHolder.imageViewType.setImageResource(weather.getImage(context));
        viewHolder.cardView.setCardBackgroundColor(weather.getColor(context));
        return convertView;
    }

    /**
     * Appends to the current items, so a refresh must call clear first.
     */
    public void addAll(List<Weather> weatherList){
        weathers.addAll(weatherList);
        notifyDataSetChanged();
    }

    public void clear() {
        weathers.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private TextView textViewType, textView1, textView2, textView3;
        private ImageView imageViewType;
        private CardView cardView;
    }
}
