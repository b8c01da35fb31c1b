/*
 * Lists the weather reports for one date, optionally limited to one incident. refreshList runs on
 * each resume and after each date pick, posting the incident id and date to getWheatherInfo.
 * onResponse rebuilds the adapter from the reply. The add button opens WeatherActivity with the
 * same incident, and the resume after it returns reloads the list.
 */
package com.ixvivex.sderf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherListActivity extends BaseActivity implements ApiListener {

    private WeatherAdapter weatherAdapter;
    private EditText editTextDate;
    private Incident incident;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.weather_list);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        editTextDate=findViewById(R.id.editTextDate);
        // Picking a date reloads the list.
        editTextDate.setOnClickListener(view -> Utility.setDate(editTextDate, view1 -> refreshList()));
        Utility.setCurrentDate(editTextDate);
        if (getIntent().hasExtra("global_key")){
            // The same incident is passed on to WeatherActivity by addNew.
            incident=(Incident)getIntent().getSerializableExtra("global_key");
            Utility.showIncident(incident, WeatherListActivity.this);
        }
        else {
            incident=null;
            findViewById(R.id.cardViewIncidentBox).setVisibility(View.GONE);
        }
        weatherAdapter=new WeatherAdapter(WeatherListActivity.this);
        ListView listView=findViewById(R.id.listView);
        listView.setAdapter(weatherAdapter);
        listView.setEmptyView(findViewById(R.id.viewEmpty));
        findViewById(R.id.buttonAdd).setOnClickListener(view -> addNew());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList(){
        Data data=new Data();
        // "0" stands for no incident, matching the sid that WeatherActivity sends.
        data.put("sid", incident==null?"0":incident.getId());
        // The date is read from the field's tag rather than its text.
        data.put("date", editTextDate.getTag().toString());
        new ApiCaller(WeatherListActivity.this, 1, data.toString(), getString(R.string.please_wait)).start("getWheatherInfo");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResponse(String result, int id) {
        if (id==1){
            try {
                // The list is cleared first, so an error reply or a parse failure leaves it empty
                // and the empty view shows.
                weatherAdapter.clear();
                JSONObject jsonObject=new JSONObject(result);
                List<Weather> list=new ArrayList<>();
                if (jsonObject.getBoolean("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // All four values are kept as strings, exactly as the server sent them.
                        list.add(new Weather(object.getString("wheathertype"), object.getString("whrfrom_hrs"), object.getString("expectation_hour"), object.getString("inserteddate")));
                    }
                }
                else {
                    // A reply carrying an "internet" key shows its message and closes the screen.
                    // Other failures show the message and leave the list empty.
                    if (jsonObject.has("internet")){
                        Utility.show(WeatherListActivity.this, jsonObject.getString("message"));
                        finish();
                        return;
                    }
                    else {
                        Utility.show(WeatherListActivity.this, jsonObject.getString("message"));
                    }
                }
                weatherAdapter.addAll(list);
            }
            catch (Exception e){
                Utility.show(WeatherListActivity.this, e);
            }
        }
    }

    private void addNew(){
        // The date field is reset before leaving, so the refresh on return uses that date rather
        // than the one picked earlier.
        Utility.setCurrentDate(editTextDate);
        Intent intent=new Intent(WeatherListActivity.this, WeatherActivity.class);
        if (incident!=null)
            intent.putExtra("global_key", incident);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
