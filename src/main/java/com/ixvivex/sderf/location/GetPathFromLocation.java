package com.ixvivex.sderf.location;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Asks the directions service for the driving road between two points and hands it to the
 * listener on the main thread. A reply without a route gives an empty RoadPath; a failed request
 * or an unreadable reply tells the listener nothing.
 */
public class GetPathFromLocation extends AsyncTask<Void, Void, String> {

    private static final String DIRECTIONS_URL = System.getProperty("sderf.directions", "https://maps.googleapis.com/maps/api/directions/json");

    private final LatLng from, to;
    private final OnPathListener onPathListener;

    public GetPathFromLocation(LatLng from, LatLng to, OnPathListener onPathListener) {
        this.from = from;
        this.to = to;
        this.onPathListener = onPathListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            URLConnection urlConnection = new URL(String.format(Locale.US, "%s?origin=%f,%f&destination=%f,%f&mode=driving",
                    DIRECTIONS_URL, from.latitude, from.longitude, to.latitude, to.longitude)).openConnection();
            urlConnection.setConnectTimeout(5000);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (InputStream inputStream = urlConnection.getInputStream()) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) baos.write(buffer, 0, read);
            }
            // The first route's overview line, e.g. {"routes":[{"overview_polyline":{"points":"_p~iF~ps|U"}}]}.
            JSONArray routes = new JSONObject(baos.toString("UTF-8")).getJSONArray("routes");
            return routes.length() == 0 ? "" : routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String points) {
        super.onPostExecute(points);
        if (points != null) onPathListener.onPath(new RoadPath(points));
    }

    public interface OnPathListener {
        void onPath(RoadPath roadPath);
    }

}
