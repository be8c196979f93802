/*
 * Stand-in for Google Play services' com.google.android.gms.location.GeofencingEvent: reads the
 * transition (or error) that GeofencingClient put into the Intent it sent.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingEvent {

    private static final int NONE = -1;

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = Collections.unmodifiableList(triggeringGeofences);
    }

    /** The event in the Intent, or null for a null Intent. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(GeofencingClient.EXTRA_ERROR_CODE, NONE);
        int transition = intent.getIntExtra(GeofencingClient.EXTRA_TRANSITION, NONE);

        List<Geofence> geofences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(GeofencingClient.EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                // Only the request id travels in the Intent.
                geofences.add(new Geofence(id, 0d, 0d, 0f, Geofence.NEVER_EXPIRE, 0));
            }
        }
        return new GeofencingEvent(errorCode, transition, geofences);
    }

    public boolean hasError() {
        return errorCode != NONE;
    }

    /** A GeofenceStatusCodes code when hasError(), otherwise -1. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Geofence.GEOFENCE_TRANSITION_ENTER, or -1 for an error event. */
    public int getGeofenceTransition() {
        return transition;
    }

    @NonNull
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
