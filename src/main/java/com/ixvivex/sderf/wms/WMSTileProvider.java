/*
 * A UrlTileProvider for WMS layers: turns a map tile's x, y and zoom into the box that the tile
 * covers, in EPSG:900913 (spherical Mercator) metres, for a GetMap request. Subclasses build the
 * URL in getTileUrl.
 */
package com.ixvivex.sderf.wms;

import com.google.android.gms.maps.model.UrlTileProvider;

public abstract class WMSTileProvider extends UrlTileProvider {

    /**
     * Half the width of the Mercator world in metres; the tile grid starts at the top left corner
     * (-ORIGIN, ORIGIN), with x counted rightwards and y downwards.
     */
    private static final double ORIGIN = 20037508.34;

    public WMSTileProvider(int width, int height) {
        super(width, height);
    }

    /**
     * Returns {minX, maxX, minY, maxY} of the tile; at zoom z the world is 2^z tiles wide.
     */
    protected double[] getBoundingBox(int x, int y, int zoom) {
        double size = 2 * ORIGIN / (1 << zoom);
        return new double[]{
                -ORIGIN + x * size,
                -ORIGIN + (x + 1) * size,
                ORIGIN - (y + 1) * size,
                ORIGIN - y * size
        };
    }

}
