// Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Maps SDK).
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class CircleOptions {
    private LatLng center;
    private double radius;
    private float strokeWidth = 10;
    private int strokeColor = Color.BLACK;
    private int fillColor = Color.TRANSPARENT;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** In metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
