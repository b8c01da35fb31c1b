/*
 * Shows a terrain map for one district with a rainfall alert tile overlay, built with extra
 * parameters from TileProviderFactory, and a legend image loaded by Glide. The district name comes
 * from the intent's "global_key" extra. The getMapAsync callback stores the map and calls zoom,
 * and the reset button calls it again. zoom clears the map, redraws the GeoJSON outlines, animates
 * the camera to the district or a default view, and adds the overlay last. Each lifecycle event is
 * passed on to the MapView.
 */
package com.ixvivex.sderf.citizen;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;
import com.ixvivex.sderf.BaseActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.wms.TileProviderFactory;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;

public class CurrentRainfallAlertActivity extends BaseActivity {

	/**
	 * Stays null until the map is ready, so zoom does nothing before then.
	 */
	private GoogleMap googleMap;
	private MapView mapView;
	/**
	 * Compared case-insensitively and after trimming with each feature's NAME_2 value.
	 */
	private String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citizen_current_rainfall_alert);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		this.setTitle(R.string.rainfall_alert_mix);

		this.district = this.getIntent().getStringExtra("global_key");

		mapView = this.findViewById(R.id.mapView);
		mapView.setVisibility(View.VISIBLE);
		// The saved state is passed on so the MapView can restore. The activity's onResume also
		// calls onResume, so the first start delivers it twice.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
		mapView.getMapAsync(googleMap -> {
			this.googleMap = googleMap;
			this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			this.zoom();
		});

		ImageView imageViewLegend = this.findViewById(R.id.imageViewLegends);
		// Legend and overlay share one layer name, so they describe the same theme.
		Glide.with(this)
				.load(TileProviderFactory.getLegends("ews:vw_district_api_nowcast_theme"))
				.fitCenter()
				.into(imageViewLegend);

		// Reset clears and rebuilds everything through zoom.
		this.findViewById(R.id.buttonReset).setOnClickListener(v -> zoom());
	}

	private void zoom() {
		if (googleMap == null)
			return;
		// Reset starts again from an empty map, so the outline and the overlay are not stacked.
		googleMap.clear();
		try {
			GeoJsonLayer layer = new GeoJsonLayer(googleMap, R.raw.madhya_pradesh, this);
			GeoJsonPolygon p = null;
			// All features are scanned without a break, so a later match replaces an earlier one.
			// Only plain "polygon" geometries can match.
			for (GeoJsonFeature feature : layer.getFeatures()) {
				if (feature.getGeometry() != null && feature.getGeometry().getGeometryType().equalsIgnoreCase("polygon")
						&& this.district.trim().equalsIgnoreCase(feature.getProperty("NAME_2").trim())) {
					p = (GeoJsonPolygon)feature.getGeometry();
				}
			}
			// The default style must be set before addLayerToMap for the outlines to appear in
			// these colors.
			final GeoJsonPolygonStyle style = layer.getDefaultPolygonStyle();
			style.setFillColor(ContextCompat.getColor(this, R.color.st));
			style.setStrokeColor(ContextCompat.getColor(this, R.color.blue));
			style.setStrokeWidth(3);
			layer.addLayerToMap();

			if (p != null) {
				// Only outer-boundary points go into the bounds. Example: latitudes 23–24 and
				// longitudes 78–80 centre on (23.5, 79) at zoom 9.
				LatLngBounds.Builder b = new LatLngBounds.Builder();
				for (LatLng latLng : p.getOuterBoundaryCoordinates()) {
					b.include(latLng);
				}
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(b.build().getCenter(), 9);
				googleMap.animateCamera(update, 2000, null);
			} else {
				// If nothing matches, the camera moves to a fixed centre at zoom 6.
				CameraUpdate update1 = CameraUpdateFactory.newLatLngZoom(new LatLng(23.970125, 78.4209968), 6.0F);
				googleMap.animateCamera(update1, 2000, null);
			}

			// The extra parameters from getExtraRainFallAlert are passed along with the layer name
			// to build the tile provider.
			TileProvider tileProvider = TileProviderFactory.getTileProvider("ews:vw_district_api_nowcast_theme",
					TileProviderFactory.getExtraRainFallAlert());

			this.googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
		} catch (IOException e) {
			// The failure is only logged. The rest of the try, including the overlay, is skipped
			// and the map stays cleared.
			Log.e("IOException", e.getLocalizedMessage());
		} catch (JSONException e) {
			Log.e("JSONException", e.getLocalizedMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The MapView pauses before super, the reverse of the order used in onResume.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up goes back.
		this.onBackPressed();
		return true;
	}
}
