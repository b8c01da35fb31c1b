/*
 * Shows a terrain map for one district with a dam water-level tile overlay and a matching legend
 * loaded by Glide. The district name comes from the intent's "global_key" extra. The map arrives
 * through getMapAsync, whose callback stores it and calls zoom; the reset button calls zoom again.
 * zoom clears the map, reloads the GeoJSON outlines, centres on the matching district or a default
 * view, and adds the overlay. Each lifecycle event is passed on to the MapView.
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

public class MajorDamActivity extends BaseActivity {

	/**
	 * Null until the async callback, so early reset taps are ignored by zoom.
	 */
	private GoogleMap googleMap;
	private MapView mapView;
	/**
	 * Compared with NAME_2 after trimming both sides, ignoring case.
	 */
	private String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citizen_major_dam);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		// Read before the map is requested, so zoom always sees it when the callback runs.
		this.district = this.getIntent().getStringExtra("global_key");

		this.setTitle(R.string.major_dam_mix);

		mapView = this.findViewById(R.id.mapView);
		mapView.setVisibility(View.VISIBLE);
		// The MapView depends on these passed-on calls. onResume also runs in the activity's
		// onResume, so it is called twice at first start.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
		mapView.getMapAsync(googleMap -> {
			this.googleMap = googleMap;
			this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			this.zoom();
		});

		ImageView imageViewLegend = this.findViewById(R.id.imageViewLegends);
		// The legend for the same layer name that zoom uses for the tiles.
		Glide.with(this)
				.load(TileProviderFactory.getLegends("ews:vw_dam_waterlevel"))
				.fitCenter()
				.into(imageViewLegend);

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
			// Without a break, the last matching polygon is used. MultiPolygon features do not
			// match the type check.
			for (GeoJsonFeature feature : layer.getFeatures()) {
				if (feature.getGeometry() != null && feature.getGeometry().getGeometryType().equalsIgnoreCase("polygon")
						&& this.district.trim().equalsIgnoreCase(feature.getProperty("NAME_2").trim())) {
					p = (GeoJsonPolygon)feature.getGeometry();
				}
			}
			// Colors are applied before the layer is added, so the first draw already uses them.
			final GeoJsonPolygonStyle style = layer.getDefaultPolygonStyle();
			style.setFillColor(ContextCompat.getColor(this, R.color.st));
			style.setStrokeColor(ContextCompat.getColor(this, R.color.blue));
			style.setStrokeWidth(3);
			layer.addLayerToMap();

			if (p != null) {
				// The camera target is the centre of the outer ring's bounding box. Example:
				// latitudes 22–24 and longitudes 75–77 give (23, 76) at zoom 9.
				LatLngBounds.Builder b = new LatLngBounds.Builder();
				for (LatLng latLng : p.getOuterBoundaryCoordinates()) {
					b.include(latLng);
				}
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(b.build().getCenter(), 9);
				googleMap.animateCamera(update, 2000, null);
			} else {
				// Shown when no polygon matches the district: a fixed centre at zoom 6.
				CameraUpdate update1 = CameraUpdateFactory.newLatLngZoom(new LatLng(23.970125, 78.4209968), 6.0F);
				googleMap.animateCamera(update1, 2000, null);
			}

			// Added after clear, so each zoom call leaves a single overlay.
			TileProvider tileProvider = TileProviderFactory.getTileProvider("ews:vw_dam_waterlevel");
			this.googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
		} catch (IOException e) {
			// Parsing errors are logged only; the overlay step is then skipped.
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
		// Paused before super in onPause, resumed after super in onResume.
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
		// Up acts as back.
		this.onBackPressed();
		return true;
	}
}
