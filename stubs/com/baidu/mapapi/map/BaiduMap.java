// Stand-in for the Baidu map SDK class BaiduMap (the real SDK is not available here).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a MapView: keeps the overlays, the status (centre and zoom; the visible bounds
 * follow from them and the view's size), the my-location data and the info window, and calls the
 * listeners back. Status changes apply at once; their listeners are called on the main looper.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 4f;
    private static final float MAX_ZOOM = 21f;
    /** Reason passed to onMapStatusChangeStart for changes the app makes. */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    // The SDK opens on Beijing at zoom 12 until the app moves the map.
    private volatile LatLng target = new LatLng(39.915, 116.404);
    private volatile float zoom = 12f;

    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;

    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMapTouchListener touchListener;
    private OnMapClickListener clickListener;
    private OnMarkerClickListener markerClickListener;
    private OnPolylineClickListener polylineClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** There are no indoor maps here, so this changes nothing. */
    public void setIndoorEnable(boolean enable) {
    }

    public void setMapType(int mapType) {
        mapView.showMapType(mapType);
    }

    // ---- overlays (addOverlay/addOverlays may run on any thread) ----

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        synchronized (overlays) {
            overlay.map = this;
            overlays.add(overlay);
        }
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>(options.size());
        for (OverlayOptions o : options) {
            Overlay overlay = o.newOverlay();
            overlay.map = this;
            added.add(overlay);
        }
        synchronized (overlays) {
            overlays.addAll(added);
        }
        return added;
    }

    void removeOverlay(Overlay overlay) {
        synchronized (overlays) {
            overlays.remove(overlay);
            overlay.map = null;
        }
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        synchronized (overlays) {
            for (Overlay o : overlays) {
                o.map = null;
            }
            overlays.clear();
        }
        hideInfoWindow();
    }

    // ---- status ----

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, getProjection().visibleBounds());
    }

    public Projection getProjection() {
        return new Projection(target, zoom, mapView.getWidth(), mapView.getHeight());
    }

    public void setMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    /** There is no animation here: the new status applies at once, as with setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    private void applyStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            fitBounds(update.bounds);
        } else {
            if (update.status.target != null) {
                target = update.status.target;
            }
            if (!Float.isNaN(update.status.zoom)) {
                zoom = clampZoom(update.status.zoom);
            }
        }
        placeInfoWindow();
        final OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            final MapStatus status = getMapStatus();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapStatusChangeStart(status);
                    listener.onMapStatusChangeStart(status, REASON_DEVELOPER_ANIMATION);
                    listener.onMapStatusChange(status);
                    listener.onMapStatusChangeFinish(status);
                }
            });
        }
    }

    /** Centres the bounds (in mercator space) and takes the largest zoom at which they fit. */
    private void fitBounds(LatLngBounds bounds) {
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double north = Projection.mercatorY(bounds.northeast.latitude);
        target = new LatLng(Projection.latitudeOf((south + north) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (width > 0 && height > 0) {
            double scale = Math.min(width / (east - west), height / (south - north));
            zoom = clampZoom((float) (Math.log(scale / Projection.worldSize(0)) / Math.log(2)));
        }
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    // ---- my location ----

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /** In FOLLOWING mode a data with a new position centres the map on it. */
    public void setMyLocationData(MyLocationData data) {
        MyLocationData previous = myLocationData;
        myLocationData = data;
        boolean moved = previous == null || previous.latitude != data.latitude
                || previous.longitude != data.longitude;
        if (myLocationEnabled && moved && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            applyStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(new LatLng(data.latitude, data.longitude)).build()));
        }
    }

    // ---- info window ----

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        placeInfoWindow();
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeInfoView(infoWindow.view);
            infoWindow = null;
        }
    }

    private void placeInfoWindow() {
        InfoWindow window = infoWindow;
        if (window != null) {
            Point p = getProjection().toScreenLocation(window.position);
            mapView.showInfoView(window.view, p.x, p.y + window.yOffset);
        }
    }

    // ---- listeners ----

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    /** Called by the MapView once it has a size. */
    void onViewLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadedCallback != null) {
                    loadedCallback.onMapLoaded();
                }
            }
        });
    }

    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /**
     * A tap at a point of the view: the topmost marker or polyline under it gets the click when
     * its listener is set, otherwise the map gets it at that position.
     */
    public void performClick(Point point) {
        Projection projection = getProjection();
        List<Overlay> snapshot;
        synchronized (overlays) {
            snapshot = new ArrayList<>(overlays);
        }
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            Overlay o = snapshot.get(i);
            if (markerClickListener != null && o instanceof Marker
                    && ((Marker) o).contains(projection, point)) {
                markerClickListener.onMarkerClick((Marker) o);
                return;
            }
            if (polylineClickListener != null && o instanceof Polyline
                    && ((Polyline) o).contains(projection, point)) {
                polylineClickListener.onPolylineClick((Polyline) o);
                return;
            }
        }
        if (clickListener != null) {
            clickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    /** Drops the callbacks still queued, so none reaches the app after the view is destroyed. */
    void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        clear();
    }
}
