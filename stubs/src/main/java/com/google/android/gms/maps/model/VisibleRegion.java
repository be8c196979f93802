/*
 * Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Play services maps cannot
 * run here): the rectangle that holds the map view's corners in coordinates.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
