/*
 * Shows a terrain map for one district with a cumulative rainfall tile overlay from
 * TileProviderFactory and a matching legend image loaded by Glide. The district name comes from
 * the launching intent's "global_key" extra. onCreate asks for the map asynchronously, and the
 * callback stores it and calls zoom. The reset button also calls zoom, which clears the map,
 * redraws the outlines from a bundled GeoJSON resource, moves the camera to the district and adds
 * the overlay again. The lifecycle overrides pass each event on to the MapView.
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

public class CumulativeRainfallActivity extends BaseActivity {

	/**
	 * Null until the getMapAsync callback runs, so zoom returns early and a reset tap before then
	 * does nothing.
	 */
	private GoogleMap googleMap;
	private MapView mapView;
	/**
	 * Compared with each feature's NAME_2 property, ignoring case and surrounding whitespace.
	 */
	private String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citizen_current_rainfall_alert);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		this.setTitle(R.string.cumulative_rainfall_mix);

		district = this.getIntent().getStringExtra("global_key");

		mapView = this.findViewById(R.id.mapView);
		mapView.setVisibility(View.VISIBLE);
		// MapView needs the activity's lifecycle events passed to it; the saved state lets it
		// restore. The activity's onResume also calls mapView.onResume, so on first start the map
		// gets it twice.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
		// zoom can only run from here on, because googleMap is null until this callback.
		mapView.getMapAsync(googleMap -> {
			this.googleMap = googleMap;
			this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			this.zoom();
		});

		ImageView imageViewLegend = this.findViewById(R.id.imageViewLegends);
		// The legend uses the same layer name as the tile overlay, so both show one theme.
		Glide.with(this)
				.load(TileProviderFactory.getLegends("ews:vw_district_api_rainfall_theme"))
				.fitCenter()
				.into(imageViewLegend);

		this.findViewById(R.id.buttonReset).setOnClickListener(v -> zoom());

	}

	private void zoom () {
		if (googleMap == null)
			return;
		// Reset starts again from an empty map, so the outline and the overlay are not stacked.
		googleMap.clear();
		try {
			// Reads the whole GeoJSON resource again on every zoom, because clear removed the
			// previous layer.
			GeoJsonLayer layer = new GeoJsonLayer(googleMap, R.raw.madhya_pradesh, this);
			GeoJsonPolygon p = null;
			// The loop does not break, so if several features match, the last one wins.
			// MultiPolygon geometries fail the "polygon" check and are skipped.
			for (GeoJsonFeature feature : layer.getFeatures()) {
				if (feature.getGeometry() != null && feature.getGeometry().getGeometryType().equalsIgnoreCase("polygon")
						&& this.district.trim().equalsIgnoreCase(feature.getProperty("NAME_2").trim())) {
					p = (GeoJsonPolygon)feature.getGeometry();
				}
			}
			// Styled before addLayerToMap so the outlines first appear in these colors.
			final GeoJsonPolygonStyle style = layer.getDefaultPolygonStyle();
			style.setFillColor(ContextCompat.getColor(this, R.color.st));
			style.setStrokeColor(ContextCompat.getColor(this, R.color.blue));
			style.setStrokeWidth(3);
			layer.addLayerToMap();

			if (p != null) {
				// Only the outer ring counts, and the camera aims at the centre of its bounding
				// box. Example: a ring spanning latitudes 22–23 and longitudes 77–78 centres on
				// (22.5, 77.5) at zoom 9.
				LatLngBounds.Builder b = new LatLngBounds.Builder();
				for (LatLng latLng : p.getOuterBoundaryCoordinates()) {
					b.include(latLng);
				}
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(b.build().getCenter(), 9);
				googleMap.animateCamera(update, 2000, null);
			} else {
				// Used when no district matches. It shows a fixed centre at zoom 6 with the same
				// 2000 ms animation.
				CameraUpdate update1 = CameraUpdateFactory.newLatLngZoom(new LatLng(23.970125, 78.4209968), 6.0F);
				googleMap.animateCamera(update1, 2000, null);
			}

			// The overlay is added after clear on each call, so repeated resets do not pile up
			// overlays.
			TileProvider tileProvider = TileProviderFactory.getTileProvider("ews:vw_district_api_rainfall_theme",
					TileProviderFactory.getExtraCumulativeRainFall());
			this.googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
		} catch (IOException e) {
			// Any failure building the layer is only logged. Every step after it in the try, the
			// overlay included, is skipped, so the map is left cleared.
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
		// The MapView is paused before super and resumed after it, so it runs only while the
		// activity is active.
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
		// The up arrow acts exactly like back.
		this.onBackPressed();
		return true;
	}
}
