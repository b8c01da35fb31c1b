// Stand-in for com.google.android.gms.maps.model.TileProvider (Google Maps SDK).
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** The answer for a place that has no tile. */
    Tile NO_TILE = new Tile(-1, -1, null);

    /** The tile at x, y of the given zoom, NO_TILE where there is none, or null when it could not be had. */
    Tile getTile(int x, int y, int zoom);
}
