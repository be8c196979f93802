/*
 * Stand-in for Google Play services' com.google.android.gms.location.GeofencingRequest: the
 * geofences to add in one GeofencingClient.addGeofences call, and whether a device already
 * inside one on its first fix gets an enter transition (INITIAL_TRIGGER_ENTER).
 */
package com.google.android.gms.location;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects geofences through its Builder, skipping null entries, and build() copies them into a
 * read-only list with the chosen initial trigger; building with no geofences throws
 * IllegalArgumentException.
 */
public class GeofencingRequest {

    public static final int INITIAL_TRIGGER_ENTER = 1;

    private final List<Geofence> geofences;
    private final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = Collections.unmodifiableList(new ArrayList<>(geofences));
        this.initialTrigger = initialTrigger;
    }

    @NonNull
    public List<Geofence> getGeofences() {
        return geofences;
    }

    public int getInitialTrigger() {
        return initialTrigger;
    }

    public static class Builder {

        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger;

        public Builder() {
        }

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(@NonNull List<Geofence> geofences) {
            for (Geofence geofence : geofences) {
                if (geofence != null) {
                    this.geofences.add(geofence);
                }
            }
            return this;
        }

        @NonNull
        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(geofences, initialTrigger);
        }
    }
}
