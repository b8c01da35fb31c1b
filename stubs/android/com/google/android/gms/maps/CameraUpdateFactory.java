// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return CameraPosition.fromLatLngZoom(latLng, map.clampZoom(zoom));
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit the map view, less the padding on each
     * side, in Web Mercator with 256 dp tiles. Like the real map, it needs a map view that has been laid out.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                MapView view = map.view;
                if (view.getWidth() == 0 || view.getHeight() == 0)
                    throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
                double tile = 256 * view.getResources().getDisplayMetrics().density;
                double width = Math.max(1, view.getWidth() - 2 * padding);
                double height = Math.max(1, view.getHeight() - 2 * padding);
                double east = bounds.northeast.longitude, west = bounds.southwest.longitude;
                double lngFraction = (east >= west ? east - west : east - west + 360) / 360;
                double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
                double zoom = Math.min(log2(width / (tile * lngFraction)), log2(height / (tile * latFraction)));
                return CameraPosition.fromLatLngZoom(bounds.getCenter(), map.clampZoom((float) zoom));
            }
        };
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
