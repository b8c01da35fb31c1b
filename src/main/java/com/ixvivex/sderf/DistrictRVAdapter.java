/*
 * Shows a list of District rows, each with its latest weather readings, and refreshes them from a
 * remote weather service with one request per row. The list comes from the local SqLite store at
 * construction and is the adapter's own backing list, which getDistricts exposes and insertStart,
 * addAll and clear change. A reply is parsed into the District, updates its map marker, is saved
 * back to the store when isDist is true, and redraws that row. Subclasses decide what a row tap
 * does through onClick.
 */
package com.ixvivex.sderf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.SqLite;
import com.ixvivex.sderf.core.Utility;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public abstract class DistrictRVAdapter extends RecyclerView.Adapter<DistrictRVAdapter.ViewHolder> {
    private final List<District> districts;
    private final Context context;
    private final SimpleDateFormat sdf;
    private final SimpleDateFormat sdf1;

    /**
     * Adds the point at the top and starts its weather request at once; the row shows its current
     * values until the reply arrives, and every existing row shifts down by one.
     */
    public void insertStart(District district){
        districts.add(0,district);
        search(0);
        notifyItemInserted(0);
    }

    public List<District> getDistricts(){
        return districts;
    }

    public DistrictRVAdapter(Context context) {
        this.context = context;
        districts = SqLite.instance(context).getDistrictTemperature();
        // sdf1 parses the reply's timestamp once its "T" is turned into a space; sdf formats it
        // for display with day, short month name, year and 12-hour time.
        sdf = new SimpleDateFormat("dd MMM, yyyy h:mm:ss a", Locale.US);
        sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    @Override
    public int getItemCount() {
        return districts.size();
    }

    @NonNull
    @Override
    public DistrictRVAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.adapter_district, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DistrictRVAdapter.ViewHolder holder, final int position) {
        // Units are fixed text added here around raw strings, so a reading not yet fetched shows
        // as, for example, "N/A km/h".
        final District district = districts.get(position);
        holder.textViewName.setText(district.getName());
        holder.textViewDate.setText(district.getDate());
        holder.textViewTemperature.setText(district.getTemperature());
        holder.textViewTemperatureUnit.setText("°C");
        holder.textViewCAP.setText(district.getCap());
        holder.textViewWind.setText(String.format("%s km/h", district.getWind()));
        holder.textViewHumidity.setText(String.format("%s%%", district.getHumidity()));
        holder.textViewVisibility.setText(String.format("%s km", district.getVisibility()));
        holder.textViewPressure.setText(String.format("%s mb", district.getPressure()));
        holder.textViewDewPoint.setText(String.format("%s°", district.getDew()));
    }

    public void searchAll() {
        // Sends one request per row. Each reply refreshes its own row, found by its district.
        for (int i = 0; i < districts.size(); i++)
            search(i);
    }

    /**
     * position is passed to ApiCaller as the request code; the reply handler ignores it and works
     * on the captured District instead.
     */
    public void search(int position) {
        final District district = districts.get(position);
        // The context must be an Activity, or this cast throws. The reply redraws the row where
        // the district is then, as rows may have been inserted before it came back.
        new ApiCaller((Activity) context, (response, requestCode) -> new Handler().post(() -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Reads responses[0].weather[0].current. A missing key throws and drops the rest
                // of the reply; values already written before the throw stay set.
                JSONObject jsonObjectCurrent = jsonObject.getJSONArray("responses").getJSONObject(0).getJSONArray("weather").getJSONObject(0).getJSONObject("current");
                try {
                    // A timestamp that fails to parse is stored exactly as received.
                    district.setDate(sdf.format(Objects.requireNonNull(sdf1.parse(jsonObjectCurrent.getString("created").replace("T", " ")))));
                } catch (Exception e) {
                    district.setDate(jsonObjectCurrent.getString("created"));
                }
                district.setCap(jsonObjectCurrent.getString("cap"));
                district.setSky(jsonObjectCurrent.getString("sky"));
                district.setTemperature(jsonObjectCurrent.getString("temp"));
                district.setWind(jsonObjectCurrent.getString("windSpd"));
                district.setHumidity(jsonObjectCurrent.getString("rh"));
                district.setVisibility(jsonObjectCurrent.getString("vis"));
                district.setPressure(jsonObjectCurrent.getString("baro"));
                district.setDew(jsonObjectCurrent.getString("dewPt"));
                // Needs a marker set on the District; a null marker throws here, and the row is
                // then neither saved nor redrawn.
                district.getMarker().setIcon(Utility.tempIcon(context, district));
                district.getMarker().setTitle(district.getName() + " [" + district.getTemperature() + "°C]");
                // Only points with isDist true are written back to the store.
                if (district.isDist())
                    SqLite.instance(context).addDistrictTemperature(district);
                ((Activity) context).runOnUiThread(() -> notifyItemChanged(districts.indexOf(district)));
            } catch (Exception ignore) {
            }
        }), position, null, null).start(System.getProperty("sderf.weather", "https://assets.msn.com/service/weatherfalcon/weather/overview") + "?apikey=YOUR_API_KEY&activityId=011FAE84-2787-437E-B1C6-15F7EF366623&ocid=msftweather&market=IN&user=YOUR_USER_ID&fdhead=prg-wea-akaxap&units=C&appId=YOUR_APP_ID&wrapodata=false&includenowcastingdistance=true&includemapsmetadata=true&nowcastingv2=true&usemscloudcover=true&cuthour=true&regioncategories=alert,content&feature=lifeday&includenowcasting=true&nowcastingapi=2&distanceinkm=0&regionDataCount=20&orderby=distance&source=weather_csr&inclup=1&region=us&locale=en-us&lat="
                + district.getLat() + "&lon=" + district.getLng());
    }

    /**
     * Appends after the existing rows without requesting weather for them; searchAll or search
     * refreshes them.
     */
    public void addAll(List<District> districts) {
        this.districts.addAll(districts);
        notifyDataSetChanged();
    }

    /**
     * Empties the backing list itself, so the list returned by getDistricts becomes empty as well.
     */
    public void clear() {
        this.districts.clear();
        notifyDataSetChanged();
    }

    /**
     * Called with the District of the tapped row.
     */
    protected abstract void onClick(District district);

    /**
     * Not static, so each holder's tap listener reads the adapter's current list and the
     * subclass's onClick.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewName;
        private final TextView textViewDate;
        private final TextView textViewTemperature;
        private final TextView textViewTemperatureUnit;
        private final TextView textViewCAP;
        private final TextView textViewWind;
        private final TextView textViewHumidity;
        private final TextView textViewVisibility;
        private final TextView textViewPressure;
        private final TextView textViewDewPoint;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textViewName = itemView.findViewById(R.id.textViewName);
            this.textViewDate = itemView.findViewById(R.id.textViewDate);
            this.textViewTemperature = itemView.findViewById(R.id.textViewTemperature);
            this.textViewTemperatureUnit = itemView.findViewById(R.id.textViewTemperatureUnit);
            this.textViewCAP = itemView.findViewById(R.id.textViewCAP);
            this.textViewWind = itemView.findViewById(R.id.textViewWind);
            this.textViewHumidity = itemView.findViewById(R.id.textViewHumidity);
            this.textViewVisibility = itemView.findViewById(R.id.textViewVisibility);
            this.textViewPressure = itemView.findViewById(R.id.textViewPressure);
            this.textViewDewPoint = itemView.findViewById(R.id.textViewDewPoint);


            // getAdapterPosition returns NO_POSITION (-1) while a row is being removed; such a tap
            // is ignored.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onClick(districts.get(getAdapterPosition()));
            });
        }
    }
}
