/*
 * Stand-in for Google Play services' com.google.android.gms.location.GeofenceStatusCodes: the
 * status codes of failed geofencing calls (ApiException.getStatusCode()) and error events
 * (GeofencingEvent.getErrorCode()). The stand-in only gives GEOFENCE_NOT_AVAILABLE; the other two
 * are here for the app, which names them.
 */
package com.google.android.gms.location;

public class GeofenceStatusCodes {

    /** Geofencing cannot run now, e.g. the location permission is not granted. */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    /** The app would have more than 100 geofences. */
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    /** The app would have geofences for more than 5 different PendingIntents. */
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
