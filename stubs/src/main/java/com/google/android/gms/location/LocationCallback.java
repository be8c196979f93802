/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationCallback: receives the
 * updates requested through FusedLocationProviderClient.requestLocationUpdates.
 */
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
