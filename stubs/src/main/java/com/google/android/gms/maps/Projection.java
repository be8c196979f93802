/*
 * Stand-in for com.google.android.gms.maps.Projection (Google Play services maps cannot run here):
 * converts coordinates to pixels of the map view, and gives the visible region, for the camera at
 * the moment GoogleMap.getProjection() was called (an immutable snapshot, safe to use off the main
 * thread). Web Mercator with no tilt or bearing: the whole world is 256 dp * 2^zoom wide, the
 * camera target sits at the centre of the view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final LatLng target;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.target = target;
        this.worldSize = worldSize(zoom, density);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(target.longitude);
        // The shorter way round the world.
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = y(location.latitude) - y(target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * worldSize),
                (int) Math.round(height / 2.0 + dy * worldSize));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(width, 0);
        LatLng nearLeft = fromScreen(0, height);
        LatLngBounds bounds;
        if (width >= worldSize) {
            // The view is wider than the world: every longitude is on screen.
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, -180.0), new LatLng(farLeft.latitude, 179.999999));
        } else {
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude),
                    new LatLng(farRight.latitude, farRight.longitude));
        }
        return new VisibleRegion(bounds);
    }

    private LatLng fromScreen(double px, double py) {
        double fx = x(target.longitude) + (px - width / 2.0) / worldSize;
        double fy = y(target.latitude) + (py - height / 2.0) / worldSize;
        return new LatLng(latitude(Math.max(0.0, Math.min(1.0, fy))), longitude(fx));
    }

    /** Width of the whole world in pixels at a zoom level. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top (about 85.05 N). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double y = 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
        return Math.max(0.0, Math.min(1.0, y));
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}
