// Stand-in for com.google.android.gms.maps.model.TileOverlay (Google Maps SDK): an overlay kept by a GoogleMap, whose tiles are never drawn.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileOverlayOptions options;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }
}
