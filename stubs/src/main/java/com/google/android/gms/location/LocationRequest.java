/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: how often and
 * how precisely location updates are wanted. FusedLocationProviderClient turns it into
 * android.location.LocationManager requests. The setters return nothing so that Kotlin can assign
 * them as properties (interval = ..., priority = ...).
 */
package com.google.android.gms.location;

public class LocationRequest {

    /** Precise fixes: satellite and network providers. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** The default: network provider only. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60L * 60 * 1000;
    private long fastestInterval = 10L * 60 * 1000;
    private float smallestDisplacement = 0f;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest() {
    }

    /** Wanted time between updates, in milliseconds. */
    public long getInterval() {
        return interval;
    }

    public void setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        interval = millis;
    }

    /** Shortest time between updates, in milliseconds. */
    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        fastestInterval = millis;
    }

    /** Shortest distance between updates, in meters. */
    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public void setSmallestDisplacement(float meters) {
        if (meters < 0) {
            throw new IllegalArgumentException("invalid displacement: " + meters);
        }
        smallestDisplacement = meters;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        this.priority = priority;
    }
}
