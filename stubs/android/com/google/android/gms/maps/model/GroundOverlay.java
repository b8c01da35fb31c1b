// Stand-in for com.google.android.gms.maps.model.GroundOverlay (Google Maps SDK): named by maps-utils; no map holds one here.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private GroundOverlay() {
    }

    /** Nothing can be on a map, so there is nothing to take off. */
    public void remove() {
    }
}
