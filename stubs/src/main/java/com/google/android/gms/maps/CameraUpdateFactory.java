/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps cannot
 * run here): makes CameraUpdates. newLatLngBounds picks the largest zoom at which the bounds fit in
 * the map view less the padding on each side, centred on the bounds (Web Mercator, as Projection).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Each method wraps a Move that CameraUpdate applies later against the current camera and view
 * size; newLatLngBounds takes log2 of the smaller fit scale, so a scale of 8 gives zoom 3. Unlike
 * Play services, which throws until maps are initialized, this stub needs no initialization first.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, current.zoom);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                if (east < west) {
                    east += 1.0;
                }
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);

                double spanX = east - west;
                double spanY = south - north;
                double availableX = Math.max(1, width - 2 * padding);
                double availableY = Math.max(1, height - 2 * padding);
                double base = Projection.worldSize(0f, density);
                float zoom;
                if (spanX <= 0 && spanY <= 0) {
                    zoom = GoogleMap.MAX_ZOOM;
                } else {
                    double scale = Math.min(spanX > 0 ? availableX / (spanX * base) : Double.MAX_VALUE,
                            spanY > 0 ? availableY / (spanY * base) : Double.MAX_VALUE);
                    zoom = (float) (Math.log(scale) / Math.log(2.0));
                }
                LatLng center = new LatLng(Projection.latitude((north + south) / 2.0),
                        Projection.longitude((west + east) / 2.0));
                return new CameraPosition(center, zoom);
            }
        });
    }
}
