/*
 * Stand-in for Google Play services' com.google.android.gms.location.Geofence: a circular region,
 * named by its request id, whose entries are reported through GeofencingClient.
 */
package com.google.android.gms.location;

import android.support.annotation.NonNull;

/**
 * A circular geofence with an expiry and a transition mask, validated by Builder.build() and read
 * by GeofencingClient.
 */
public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    /** An expiration duration below zero: the geofence never expires. */
    static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionTypes;

    Geofence(String requestId, double latitude, double longitude, float radius,
             long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    @NonNull
    public String getRequestId() {
        return requestId;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    float getRadius() {
        return radius;
    }

    long getExpirationDuration() {
        return expirationDuration;
    }

    int getTransitionTypes() {
        return transitionTypes;
    }

    public static class Builder {

        private String requestId;
        private double latitude;
        private double longitude;
        private float radius = -1f;
        /**
         * This defaults to never expiring, so build() accepts a builder on which
         * setExpirationDuration was never called; Play services' builder throws
         * IllegalArgumentException when no expiration is set.
         */
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder() {
        }

        public Builder setRequestId(@NonNull String requestId) {
            this.requestId = requestId;
            return this;
        }

        /** Center in degrees, radius in meters. */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Milliseconds from registration after which the geofence is dropped; below 0: never. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /** GEOFENCE_TRANSITION_ENTER (the only transition reported here). */
        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        @NonNull
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (radius <= 0f || latitude < -90 || latitude > 90
                    || longitude < -180 || longitude > 180) {
                throw new IllegalArgumentException("Invalid geofence region.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transition types not set.");
            }
            return new Geofence(requestId, latitude, longitude, radius, expirationDuration,
                    transitionTypes);
        }
    }
}
