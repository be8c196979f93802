/*
 * Stand-in for Google Play services' com.google.android.gms.location.GeofencingClient.
 * The geofencing service is not here, so the geofences are kept in a process-wide registry, and
 * fixes are checked against them here. Fixes come from android.location.LocationManager (the
 * GPS and network providers are watched while any geofence is registered), or from a run or the
 * app through reportLocation(Context, Location). When a fix enters a geofence that asked for the
 * enter transition, the geofence's PendingIntent is sent with extras that GeofencingEvent.fromIntent
 * reads.
 * Adding needs ACCESS_FINE_LOCATION: without it the task fails with an ApiException of status
 * GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE; if it is gone when a fix is checked, every
 * PendingIntent gets that error and all geofences are dropped.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GeofencingClient {

    private static final String TAG = "GeofencingClient";

    // Extras of a transition or error Intent, read by GeofencingEvent.
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.extra.ERROR_CODE";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.extra.REQUEST_IDS";

    /** Every registered geofence of the process; guarded by itself. */
    private static final List<Entry> REGISTRY = new ArrayList<>();

    /** Listens to LocationManager while REGISTRY is not empty; guarded by REGISTRY. */
    private static LocationListener monitor;

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Registers the request's geofences for the PendingIntent. A geofence with the request id of
     * one already registered replaces it.
     */
    @NonNull
    public Task<Void> addGeofences(@NonNull GeofencingRequest request,
                                   @NonNull PendingIntent pendingIntent) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (!hasFineLocation(context)) {
            source.setException(new ApiException(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE,
                    "location permission is not granted"));
            return source.getTask();
        }

        Set<String> newIds = new HashSet<>();
        for (Geofence geofence : request.getGeofences()) {
            newIds.add(geofence.getRequestId());
        }
        long now = SystemClock.elapsedRealtime();

        synchronized (REGISTRY) {
            List<Entry> kept = new ArrayList<>();
            for (Entry entry : REGISTRY) {
                if (entry.isExpired(now) || newIds.contains(entry.geofence.getRequestId())) {
                    continue;
                }
                kept.add(entry);
            }

            REGISTRY.clear();
            REGISTRY.addAll(kept);
            for (Geofence geofence : request.getGeofences()) {
                REGISTRY.add(new Entry(geofence, pendingIntent, request.getInitialTrigger(), now));
            }
            startMonitoring(context);
        }
        source.setResult(null);
        return source.getTask();
    }

    /** Removes the geofences with these request ids. */
    @NonNull
    public Task<Void> removeGeofences(@NonNull List<String> requestIds) {
        synchronized (REGISTRY) {
            Iterator<Entry> it = REGISTRY.iterator();
            while (it.hasNext()) {
                if (requestIds.contains(it.next().geofence.getRequestId())) {
                    it.remove();
                }
            }
            stopMonitoringIfIdle(context);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Removes every geofence registered for this PendingIntent. */
    @NonNull
    public Task<Void> removeGeofences(@NonNull PendingIntent pendingIntent) {
        synchronized (REGISTRY) {
            Iterator<Entry> it = REGISTRY.iterator();
            while (it.hasNext()) {
                if (it.next().pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
            stopMonitoringIfIdle(context);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Checks a device fix against every registered geofence and sends the enters it causes: an
     * enter when the fix is inside a geofence that the previous fix was outside of (or, for the
     * first fix after registration, when the request had INITIAL_TRIGGER_ENTER). Enters for the
     * same PendingIntent go in one Intent.
     * LocationManager fixes come here by themselves; a run may call it with any fix.
     */
    public static void reportLocation(@NonNull Context context, @NonNull Location location) {
        List<Delivery> deliveries = new ArrayList<>();
        List<PendingIntent> errors = new ArrayList<>();
        long now = SystemClock.elapsedRealtime();
        boolean permitted = hasFineLocation(context);

        synchronized (REGISTRY) {
            Iterator<Entry> it = REGISTRY.iterator();
            while (it.hasNext()) {
                Entry entry = it.next();
                if (!permitted) {
                    if (!errors.contains(entry.pendingIntent)) {
                        errors.add(entry.pendingIntent);
                    }
                    it.remove();
                    continue;
                }
                if (entry.isExpired(now)) {
                    it.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        entry.geofence.getLatitude(), entry.geofence.getLongitude(), distance);
                boolean inside = distance[0] <= entry.geofence.getRadius();

                boolean enter = inside && (entry.inside == null
                        ? (entry.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        : !entry.inside);
                entry.inside = inside;

                if (enter && (entry.geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    deliveryFor(deliveries, entry.pendingIntent).geofences.add(entry.geofence);
                }
            }
            stopMonitoringIfIdle(context);
        }

        for (PendingIntent pendingIntent : errors) {
            Intent fillIn = new Intent();
            fillIn.putExtra(EXTRA_ERROR_CODE, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
            send(context, pendingIntent, fillIn);
        }
        for (Delivery delivery : deliveries) {
            String[] ids = new String[delivery.geofences.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = delivery.geofences.get(i).getRequestId();
            }
            Intent fillIn = new Intent();
            fillIn.putExtra(EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
            fillIn.putExtra(EXTRA_REQUEST_IDS, ids);
            send(context, delivery.pendingIntent, fillIn);
        }
    }

    private static void send(Context context, PendingIntent pendingIntent, Intent fillIn) {
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent can receive nothing more: its geofences go.
            Log.w(TAG, "PendingIntent cancelled, dropping its geofences", e);
            new GeofencingClient(context).removeGeofences(pendingIntent);
        }
    }

    private static Delivery deliveryFor(List<Delivery> deliveries, PendingIntent pendingIntent) {
        for (Delivery delivery : deliveries) {
            if (delivery.pendingIntent.equals(pendingIntent)) {
                return delivery;
            }
        }
        Delivery delivery = new Delivery(pendingIntent);
        deliveries.add(delivery);
        return delivery;
    }

    private static boolean hasFineLocation(Context context) {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    // Called with REGISTRY held.
    private static void startMonitoring(Context context) {
        if (monitor != null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        LocationManager locationManager =
                (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                reportLocation(appContext, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        List<String> providers = locationManager.getAllProviders();
        try {
            for (String provider : new String[]{
                    LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0L, 0f, listener,
                            Looper.getMainLooper());
                }
            }
            monitor = listener;
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            Log.w(TAG, "cannot watch the location", e);
        }
    }

    // Called with REGISTRY held.
    private static void stopMonitoringIfIdle(Context context) {
        if (monitor == null || !REGISTRY.isEmpty()) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(monitor);
        monitor = null;
    }

    private static class Entry {

        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        /** Whether the last fix was inside; null before the first fix. */
        Boolean inside;

        Entry(Geofence geofence, PendingIntent pendingIntent, int initialTrigger, long now) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            long duration = geofence.getExpirationDuration();
            this.expiresAt = duration < 0 ? Long.MAX_VALUE : now + duration;
        }

        boolean isExpired(long now) {
            return now >= expiresAt;
        }
    }

    private static class Delivery {

        final PendingIntent pendingIntent;
        final List<Geofence> geofences = new ArrayList<>();

        Delivery(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }
    }
}
