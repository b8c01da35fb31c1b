// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps SDK): a circle kept by a GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.options = options;
    }
}
