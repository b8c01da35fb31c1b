// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK): keeps what is put on the map and its camera, and draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private Runnable cameraIdle;
    private CancelableCallback cameraCallback;

    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnPolygonClickListener onPolygonClickListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnGroundOverlayClickListener onGroundOverlayClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay tileOverlay = new TileOverlay(tileOverlays, options);
        tileOverlays.add(tileOverlay);
        return tileOverlay;
    }

    /** Removes every marker, shape and overlay; the camera, settings and listeners stay. */
    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        circles.clear();
        tileOverlays.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Fixed here; the real map's maximum depends on the camera's current position and the map
     * type.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        // This runs with no duration here, where the real map animates over a default length of
        // time.
        animateCamera(update, 0, null);
    }

    /**
     * The camera takes its new position at once; the camera comes to rest, and the callback finishes, after the
     * duration. A move that starts before then cancels the earlier one's callback.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition target = update.apply(this);
        if (cameraIdle != null) {
            handler.removeCallbacks(cameraIdle);
            CancelableCallback cancelled = cameraCallback;
            cameraIdle = null;
            cameraCallback = null;
            if (cancelled != null)
                cancelled.onCancel();
        }
        if (onCameraMoveStartedListener != null)
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        cameraPosition = target;
        cameraCallback = callback;
        cameraIdle = () -> {
            CancelableCallback finished = cameraCallback;
            cameraIdle = null;
            cameraCallback = null;
            if (onCameraIdleListener != null)
                onCameraIdleListener.onCameraIdle();
            if (finished != null)
                finished.onFinish();
        };
        handler.postDelayed(cameraIdle, durationMs);
    }

    float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * What a tap on a marker of this map does: the marker click listener, and unless it consumes the tap, the
     * map's own answer of showing the info window and moving the camera to the marker.
     */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker))
            return;
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker))
            return;
        marker.showInfoWindow();
        LatLng position = marker.getPosition();
        animateCamera(new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return CameraPosition.fromLatLngZoom(position, map.cameraPosition.zoom);
            }
        });
    }

    /** What a tap on the map at the given point does: the map click listener. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null)
            onMapClickListener.onMapClick(point);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * This listener, and every listener and the adapter set below, is only kept: no code here
     * calls them, where the real map calls them on the user's taps, long presses and drags and
     * asks the adapter for info window views.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        onInfoWindowLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
        onGroundOverlayClickListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay groundOverlay);
    }
}
