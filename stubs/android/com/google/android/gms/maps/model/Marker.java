// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK): a marker kept by a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private Object tag;

    /** Made by GoogleMap.addMarker; map is the map's list of markers. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Nothing is drawn, so there is no window to show. */
    public void showInfoWindow() {
    }

    public void remove() {
        map.remove(this);
    }
}
