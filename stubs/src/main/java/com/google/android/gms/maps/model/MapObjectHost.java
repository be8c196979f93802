/*
 * Part of the stand-in for Google Play services maps (not the real library's API): what a Marker or
 * Polygon asks of the map that holds it. GoogleMap implements it privately; app code has no use
 * for it.
 */
package com.google.android.gms.maps.model;

public interface MapObjectHost {

    void removeMarker(Marker marker);

    void showInfoWindow(Marker marker);

    void removePolygon(Polygon polygon);
}
