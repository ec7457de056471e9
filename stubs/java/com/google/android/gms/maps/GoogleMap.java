// Stand-in for Play services' GoogleMap (real maps need the Play services app): the markers, camera and listeners a MapView shows.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the markers, camera and listeners for its MapView, redrawing that view on each change, and
 * converts between LatLng and view pixels by Web Mercator; with no tiles to load, the map type is
 * only stored.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    OnMapLongClickListener longClickListener;
    OnMarkerDragListener markerDragListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(2, Math.min(21, update.zoom));
        }
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The camera jumps at once; the callback still hears of it when the time is up. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // A later camera move does not cancel this, so onCancel is never called, whereas Play
            // services calls it when a newer camera change or a gesture stops the animation.
            new Handler(Looper.getMainLooper()).postDelayed(callback::onFinish, durationMs);
        }
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("My location needs a location permission");
        }
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    // Web Mercator: the world is a square of 256 dp times 2^zoom, the camera target at the view's centre.
    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    PointF toScreen(LatLng p) {
        double size = worldSize();
        return new PointF((float) (view.getWidth() / 2.0 + (p.longitude - target.longitude) / 360 * size),
                (float) (view.getHeight() / 2.0 + (mercatorY(p.latitude) - mercatorY(target.latitude)) * size));
    }

    LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double my = mercatorY(target.latitude) + (y - view.getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp((0.5 - my) * 2 * Math.PI)) - Math.PI / 2),
                target.longitude + (x - view.getWidth() / 2.0) / size * 360);
    }
}
