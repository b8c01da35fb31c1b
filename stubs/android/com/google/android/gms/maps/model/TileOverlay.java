// Stand-in for com.google.android.gms.maps.model.TileOverlay (Google Maps SDK): an overlay kept by a GoogleMap, whose tiles are never drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> map;
    private final TileOverlayOptions options;

    /** Made by GoogleMap.addTileOverlay; map is the map's list of overlays. */
    public TileOverlay(List<TileOverlay> map, TileOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
