// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK): a line kept by a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final PolylineOptions options;

    /** Made by GoogleMap.addPolyline; map is the map's list of lines. */
    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
