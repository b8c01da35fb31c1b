// Stand-in for com.google.android.gms.maps.model.Polygon (Google Maps SDK): a polygon kept by a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> map;
    private final PolygonOptions options;

    /** Made by GoogleMap.addPolygon; map is the map's list of polygons. */
    public Polygon(List<Polygon> map, PolygonOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setClickable(boolean clickable) {
        options.clickable(clickable);
    }

    public void remove() {
        map.remove(this);
    }
}
