/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services maps cannot run
 * here): receives the GoogleMap from SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
