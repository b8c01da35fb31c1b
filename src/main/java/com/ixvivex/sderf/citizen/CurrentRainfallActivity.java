/*
 * Shows a terrain map for one district with a rainfall tile overlay and a matching legend image
 * loaded by Glide. The district name comes from the intent's "global_key" extra. Once getMapAsync
 * delivers the map, the callback calls zoom, and the reset button calls it again later. zoom
 * clears the map, redraws the outlines from the bundled GeoJSON, centres on the matching district
 * or a default view, and then adds the overlay. Each lifecycle event is passed on to the MapView.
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

public class CurrentRainfallActivity extends BaseActivity {

	/**
	 * Set only in the getMapAsync callback; zoom is a no-op while it is null.
	 */
	private GoogleMap googleMap;
	private MapView mapView;
	/**
	 * Matched against the NAME_2 property, ignoring case and surrounding whitespace.
	 */
	private String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citizen_current_rainfall);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		this.setTitle(R.string.rainfall_mix);

		this.district = this.getIntent().getStringExtra("global_key");

		mapView = this.findViewById(R.id.mapView);
		mapView.setVisibility(View.VISIBLE);
		// The MapView only works if lifecycle calls are passed to it. onResume here and in the
		// activity's onResume means the first start delivers it twice.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
		mapView.getMapAsync(googleMap -> {
			this.googleMap = googleMap;
			this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			this.zoom();
		});

		ImageView imageViewLegend = this.findViewById(R.id.imageViewLegends);
		// Same layer name as the overlay in zoom, so the legend matches the tiles.
		Glide.with(this)
				.load(TileProviderFactory.getLegends("ews:vw_rainfall_module_district_wise_avg"))
				.fitCenter()
				.into(imageViewLegend);

		// Reset rebuilds the whole map through zoom.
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
			// There is no break, so the last matching polygon feature is kept. Multi-part
			// geometries are not type "polygon" and never match.
			for (GeoJsonFeature feature : layer.getFeatures()) {
				if (feature.getGeometry() != null && feature.getGeometry().getGeometryType().equalsIgnoreCase("polygon")
						&& this.district.trim().equalsIgnoreCase(feature.getProperty("NAME_2").trim())) {
					p = (GeoJsonPolygon)feature.getGeometry();
				}
			}
			// Set before addLayerToMap so the outlines are drawn in these colors.
			final GeoJsonPolygonStyle style = layer.getDefaultPolygonStyle();
			style.setFillColor(ContextCompat.getColor(this, R.color.st));
			style.setStrokeColor(ContextCompat.getColor(this, R.color.blue));
			style.setStrokeWidth(3);
			layer.addLayerToMap();

			if (p != null) {
				// The bounding box of the outer ring decides the centre. Example: latitudes 21–23
				// and longitudes 76–78 give (22, 77), shown at zoom 9.
				LatLngBounds.Builder b = new LatLngBounds.Builder();
				for (LatLng latLng : p.getOuterBoundaryCoordinates()) {
					b.include(latLng);
				}
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(b.build().getCenter(), 9);
				googleMap.animateCamera(update, 2000, null);
			} else {
				// Fallback view at zoom 6 when no feature matches the district.
				CameraUpdate update1 = CameraUpdateFactory.newLatLngZoom(new LatLng(23.970125, 78.4209968), 6.0F);
				googleMap.animateCamera(update1, 2000, null);
			}

			// No extra parameters are passed here, unlike the overlays on the other rainfall
			// screens.
			TileProvider tileProvider = TileProviderFactory.getTileProvider("ews:vw_rainfall_module_district_wise_avg");
			this.googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
		} catch (IOException e) {
			// Errors loading the GeoJSON are only logged, and the overlay is then not added.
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
		// Paused before super, and resumed after super in onResume.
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
		// Up behaves like the back button.
		this.onBackPressed();
		return true;
	}
}
