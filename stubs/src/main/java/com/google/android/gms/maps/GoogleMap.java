/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps cannot run here):
 * a map with no tiles that keeps the markers, polygons, camera, settings and listeners the code
 * sets, and fires the listeners the way the real map does, posted on the main looper:
 * - once the map is ready (SupportMapFragment.getMapAsync) it "loads": onCameraIdle, then
 *   OnMapLoadedCallback.onMapLoaded (a callback set after that is called on its own, once);
 * - moveCamera applies at once; animateCamera applies when its posted step runs, then calls the
 *   CancelableCallback's onFinish; a newer camera move before that cancels it (onCancel, at once).
 *   Both end with onCameraIdle. The camera is clamped to the zoom preferences (default 2..21) and
 *   the target to setLatLngBoundsForCameraTarget's bounds;
 * - setMyLocationEnabled(true) throws SecurityException without a location permission, as the
 *   real map does.
 * The camera starts at (0, 0), zoom 2. The view size is the map fragment's view size, or the
 * display size while that view is not laid out.
 *
 * For runs (not in the real API): clickMarker, clickInfoWindow, clickPolygon, clickMap act as a
 * user's taps; getMarkers, getPolygons, getInfoWindowMarker, isMyLocationEnabled and
 * getMinZoomPreference read what is shown.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapObjectHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final Host host = new Host();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private float minZoom = MIN_ZOOM;
    private float maxZoom = MAX_ZOOM;
    private LatLngBounds targetBounds;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private Animation pendingAnimation;
    private boolean loaded;
    private boolean loadScheduled;

    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private OnPolygonClickListener polygonClickListener;

    private final Runnable cameraIdleStep = new Runnable() {
        @Override
        public void run() {
            // Not idle while an animation is still to run; it posts its own idle step.
            if (pendingAnimation == null && cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    private final Runnable mapLoadedStep = new Runnable() {
        @Override
        public void run() {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            if (callback != null) {
                callback.onMapLoaded();
            }
        }
    };

    GoogleMap(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    /** Called by SupportMapFragment after the first onMapReady: the map then loads. */
    void scheduleLoad() {
        if (loadScheduled) {
            return;
        }
        loadScheduled = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                cameraIdleStep.run();
                mapLoadedStep.run();
            }
        });
    }

    // ---- settings

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        this.myLocationEnabled = enabled;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        if (maxZoom < minZoom) {
            maxZoom = minZoom;
        }
        camera = clamp(camera);
    }

    public float getMinZoomPreference() {
        return minZoom;
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        camera = clamp(camera);
    }

    // ---- listeners

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            mainHandler.post(mapLoadedStep);
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera.target, camera.zoom, viewWidth(), viewHeight(), density());
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = resolve(update);
        postCameraIdle();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cancelAnimation();
        pendingAnimation = new Animation(resolve(update), callback);
        mainHandler.post(pendingAnimation);
    }

    private CameraPosition resolve(CameraUpdate update) {
        return clamp(update.apply(camera, viewWidth(), viewHeight(), density()));
    }

    private void cancelAnimation() {
        Animation animation = pendingAnimation;
        if (animation != null) {
            pendingAnimation = null;
            mainHandler.removeCallbacks(animation);
            if (animation.callback != null) {
                animation.callback.onCancel();
            }
        }
    }

    private void postCameraIdle() {
        mainHandler.removeCallbacks(cameraIdleStep);
        mainHandler.post(cameraIdleStep);
    }

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        LatLng target = position.target;
        if (targetBounds != null && !targetBounds.contains(target)) {
            double latitude = Math.max(targetBounds.southwest.latitude, Math.min(targetBounds.northeast.latitude, target.latitude));
            double longitude = target.longitude;
            if (targetBounds.southwest.longitude <= targetBounds.northeast.longitude) {
                longitude = Math.max(targetBounds.southwest.longitude, Math.min(targetBounds.northeast.longitude, longitude));
            } else if (!targetBounds.contains(new LatLng(latitude, longitude))) {
                double toWest = Math.abs(longitude - targetBounds.southwest.longitude);
                double toEast = Math.abs(longitude - targetBounds.northeast.longitude);
                longitude = toWest < toEast ? targetBounds.southwest.longitude : targetBounds.northeast.longitude;
            }
            target = new LatLng(latitude, longitude);
        }
        if (zoom == position.zoom && target == position.target) {
            return position;
        }
        return new CameraPosition(target, zoom);
    }

    private int viewWidth() {
        if (view != null && view.getWidth() > 0) {
            return view.getWidth();
        }
        return displayMetrics().widthPixels;
    }

    private int viewHeight() {
        if (view != null && view.getHeight() > 0) {
            return view.getHeight();
        }
        return displayMetrics().heightPixels;
    }

    private float density() {
        return displayMetrics().density;
    }

    private DisplayMetrics displayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    // ---- shapes

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(host, options);
        polygons.add(polygon);
        return polygon;
    }

    /** Removes every marker and polygon (and closes the info window). */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Polygon polygon : new ArrayList<>(polygons)) {
            polygon.remove();
        }
    }

    // ---- for runs: what is shown

    /** The markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polygons on the map now, in the order they were added. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    // ---- for runs: a user's taps

    /**
     * A tap on a marker: the marker click listener first; unless it returns true, the marker's info
     * window opens and the camera moves to the marker (animated), as the real map's default.
     */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalStateException("marker is not on this map: " + marker);
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap on the open info window of the marker (open it first, e.g. with clickMarker). */
    public void clickInfoWindow(Marker marker) {
        if (marker == null || marker != infoWindowMarker) {
            throw new IllegalStateException("the info window of this marker is not open: " + marker);
        }
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * A tap inside a polygon: closes the open info window, then calls the polygon click listener
     * if the polygon is clickable; a tap on a polygon that is not clickable is a map click at the
     * centre of the polygon's points.
     */
    public void clickPolygon(Polygon polygon) {
        if (!polygons.contains(polygon)) {
            throw new IllegalStateException("polygon is not on this map");
        }
        if (!polygon.isClickable()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : polygon.getPoints()) {
                builder.include(point);
            }
            clickMap(builder.build().getCenter());
            return;
        }
        closeInfoWindow();
        if (polygonClickListener != null) {
            polygonClickListener.onPolygonClick(polygon);
        }
    }

    /** A tap on the map away from markers and clickable polygons: closes the info window, then the map click listener. */
    public void clickMap(LatLng point) {
        closeInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    private void closeInfoWindow() {
        Marker marker = infoWindowMarker;
        if (marker != null) {
            infoWindowMarker = null;
            if (infoWindowCloseListener != null) {
                infoWindowCloseListener.onInfoWindowClose(marker);
            }
        }
    }

    /** Markers and polygons reach the map through this. */
    private class Host implements MapObjectHost {

        @Override
        public void removeMarker(Marker marker) {
            markers.remove(marker);
            if (marker == infoWindowMarker) {
                closeInfoWindow();
            }
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (marker != infoWindowMarker) {
                closeInfoWindow();
                infoWindowMarker = marker;
            }
        }

        @Override
        public void removePolygon(Polygon polygon) {
            polygons.remove(polygon);
        }
    }

    /** A posted camera animation; it applies its target when it runs. */
    private class Animation implements Runnable {

        final CameraPosition target;
        final CancelableCallback callback;

        Animation(CameraPosition target, CancelableCallback callback) {
            this.target = target;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (pendingAnimation != this) {
                return;
            }
            pendingAnimation = null;
            camera = target;
            if (callback != null) {
                callback.onFinish();
            }
            postCameraIdle();
        }
    }
}
