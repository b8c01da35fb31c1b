/*
 * Shows the blocked roads known to the server, either for the incident passed in under
 * "global_key" or, with no incident, for id "0". The list is fetched again in every onResume, so
 * returning from the add screen shows fresh data. onResponse rebuilds the adapter from the reply.
 * An empty result opens the add screen the first time and closes this screen after that.
 */
package com.ixvivex.sderf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixvivex.sderf.core.ApiCaller;
import com.ixvivex.sderf.core.ApiListener;
import com.ixvivex.sderf.core.Data;
import com.ixvivex.sderf.core.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoadBlockListActivity extends BaseActivity implements ApiListener {

    private RoadBlockAdapter roadBlockAdapter;
    private Incident incident;
    /**
     * Set once the add screen has been opened for an empty list. It is never reset, so any later
     * empty result ends this screen.
     */
    private boolean going;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_block_list);

        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.blocked_road_list);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // With an incident, its summary card is filled; without one, the card is hidden and
        // queries use id "0".
        if (getIntent().hasExtra("global_key")) {
            incident = (Incident) getIntent().getSerializableExtra("global_key");
            Utility.showIncident(incident, this);
        } else {
            incident = null;
            findViewById(R.id.cardViewIncidentBox).setVisibility(View.GONE);
        }

        roadBlockAdapter = new RoadBlockAdapter(this);

        ListView listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.viewEmpty));
        listView.setAdapter(roadBlockAdapter);

        findViewById(R.id.buttonAdd).setOnClickListener(v -> addNew());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here, not only in onCreate, reloads the list each time the add screen closes.
        refreshList();
    }

    private void refreshList() {
        Data data = new Data();
        data.put("sid", incident == null ? "0" : incident.getId());
        // onResponse handles only tag 1, the value passed here.
        new ApiCaller(this, 1, data.toString(), getString(R.string.please_wait)).start("getBlockedRoadInfo");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResponse(String response, int tag) {

        if (tag == 1) {
            try {
                // Clearing first means a failed or unsuccessful reply leaves the list empty, which
                // then triggers the empty-list handling below.
                roadBlockAdapter.clear();
                JSONObject jsonObject = new JSONObject(response);

                // Entries gather in a local list and reach the adapter only after the whole array
                // parses. One entry missing a required string field therefore drops the whole
                // batch through the outer catch.
                List<RoadBlock> roadBlocks = new ArrayList<>();
                if (jsonObject.getBoolean("success")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);

                        // Each coordinate falls back to 0 on its own when absent or not numeric.
                        // For example, a missing tolongitude gives to_lng 0 while the other three
                        // keep their values.
                        double lat, lng, to_lat, to_lng;
                        try {
                            lat = dataObject.getDouble("frmlatitude");
                        } catch (Exception ignore) {
                            lat = 0;
                        }

                        try {
                            lng = dataObject.getDouble("frmlongitude");
                        } catch (Exception ignore) {
                            lng = 0;
                        }

                        try {
                            to_lat = dataObject.getDouble("tolatitude");
                        } catch (Exception ignore) {
                            to_lat = 0;
                        }

                        try {
                            to_lng = dataObject.getDouble("tolongitude");
                        } catch (Exception ignore) {
                            to_lng = 0;
                        }

                        roadBlocks.add(new RoadBlock(dataObject.getString("block_id"), dataObject.getString("blockedfrom"), dataObject.getString("blockedto"), dataObject.getString("dist_nm_e"), dataObject.getString("inserteddate"), dataObject.getString("place"), dataObject.getString("roadtype"), dataObject.getString("broot"), dataObject.getString("my"), lat, lng, to_lat, to_lng));
                    }
                } else if (jsonObject.has("internet")) {

                    Utility.show(this, jsonObject.getString("message"));
                    finish();
                    return;
                } else {
                    Utility.show(this, jsonObject.getString("message"));
                }

                roadBlockAdapter.addAll(roadBlocks);

            } catch (Exception e) {
                Utility.show(this, e);
            }

            // Empty list: open the add screen once, close on a later empty result
            if (roadBlockAdapter.getCount() == 0) {
                // Trace: the first empty reply sets going and opens the add screen. Back here,
                // onResume refreshes, and if the list is still empty this screen finishes instead
                // of reopening the add screen.
                if (!going) {
                    going = true;
                    addNew();
                } else
                    finish();
            }
        }

    }

    private void addNew() {
        Intent intent = new Intent(this, RoadBlockActivity.class);
        // The incident is passed on under the same key, so the add screen works on the same
        // incident.
        if (incident != null) intent.putExtra("global_key", incident);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
