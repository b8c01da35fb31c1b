// Stand-in for com.google.android.gms.maps.MapView (Google Maps SDK): an empty area holding one GoogleMap, which draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the map; callbacks asked for before this get it now. */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null)
            map = new GoogleMap(this);
        for (OnMapReadyCallback callback : waiting)
            deliver(callback);
        waiting.clear();
    }

    /** Nothing is rendered, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is rendered, so there is nothing to pause. */
    public void onPause() {
    }

    /** Callbacks still waiting for the map are dropped with it. */
    public void onDestroy() {
        waiting.clear();
        map = null;
    }

    /** Nothing is cached, so there is nothing to free. */
    public void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null)
            waiting.add(callback);
        else
            deliver(callback);
    }

    /**
     * Calls back on the main thread. A map shown on screen is ready once it has been laid out, as the real one has
     * its surface by then, so a view still waiting for its layout is waited for. A destroyed view calls back no more.
     */
    private void deliver(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (map == null)
                return;
            if (isShown() && !isLaidOut())
                addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        removeOnLayoutChangeListener(this);
                        handler.post(() -> callback.onMapReady(map));
                    }
                });
            else
                callback.onMapReady(map);
        });
    }
}
