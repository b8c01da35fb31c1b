package com.ixvivex.sderf.location;

import android.graphics.Color;

import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

/**
 * A road route kept as its encoded polyline text (the "broot" the server stores for a blocked
 * road), with the line that draws it.
 */
public class RoadPath {

    private final String bRoot;
    private final PolylineOptions polylineOptions;

    public RoadPath(String bRoot) {
        this.bRoot = bRoot;
        // An empty or missing route draws nothing.
        this.polylineOptions = bRoot == null || bRoot.isEmpty() ? null
                : new PolylineOptions().addAll(PolyUtil.decode(bRoot)).color(Color.BLUE).width(10);
    }

    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    public String getBRoot() {
        return bRoot;
    }

}
