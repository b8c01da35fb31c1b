// Stand-in for com.google.android.gms.maps.model.TileOverlayOptions (Google Maps SDK).
package com.google.android.gms.maps.model;

/**
 * Only tileProvider exists, unlike the SDK class.
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
