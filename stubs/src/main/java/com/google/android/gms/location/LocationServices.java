/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices: hands out
 * the location and geofencing clients, which here work on android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.support.annotation.NonNull;

public class LocationServices {

    private LocationServices() {
    }

    @NonNull
    public static FusedLocationProviderClient getFusedLocationProviderClient(@NonNull Context context) {
        return new FusedLocationProviderClient(context);
    }

    @NonNull
    public static GeofencingClient getGeofencingClient(@NonNull Context context) {
        return new GeofencingClient(context);
    }
}
