/*
 * Registers Play Services geofences for active occurrences and keeps them in step with a JSON list
 * cached in default shared preferences, which records the occurrences whose geofences were added.
 * updateActiveAlerts compares a new list against that cache, removes by request id the geofences
 * whose occurrences are gone, and adds those that are new. Each registration or removal is
 * asynchronous, and the cache and the GEOFENCES_ADDED_KEY flag are rewritten only in a completion
 * listener when the task succeeds. Every geofence shares one broadcast PendingIntent, so
 * transitions reach GeofenceBroadcastReceiver.
 */
package pt.gov.garlanix.mobile.android.data.geofencing

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pt.gov.garlanix.mobile.android.data.api.model.ActiveOccurrence
import timber.log.Timber

private val PREFS_CACHED_ALERTS_KEY = "shared_prefs:cached_alerts"
private val GEOFENCE_EXPIRATION_IN_HOURS: Long = 12
/**
 * 12 hours gives 12 * 60 * 60 * 1000 = 43,200,000 ms, after which Play Services drops each
 * geofence unless it is registered again.
 */
internal val GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000
/**
 * Multiplier applied to each occurrence's radius; for example, an occurrence radius of 2.5 yields
 * a 2,500 m circle.
 */
internal var RADIUS_IN_METERS = 1000f
internal var GEOFENCES_ADDED_KEY = "GEOFENCES_ADDED_KEY"

/**
 * Keeps the registered geofences in step with active occurrences, caching the registered set in default
 * shared preferences to compute differences.
 */
class GeofenceManager(context: Context) {
    private val geofencingClient: GeofencingClient = LocationServices.getGeofencingClient(context)
    private val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Returns the PendingIntent that delivers geofence transitions to GeofenceBroadcastReceiver.
     */
    private fun getGeofencePendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
        // which is what lets removeGeofences(context) remove all geofences added through it
        // earlier.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getGeofencingRequest(geofences: List<Geofence>): GeofencingRequest {
        val builder = GeofencingRequest.Builder()

        // A geofence whose circle already contains the device fires an enter transition as soon as
        // it is added, not only on a later crossing.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        builder.addGeofences(geofences)

        return builder.build()
    }

    private val geofenceActive: Boolean
        get() = defaultPreferences.getBoolean(GEOFENCES_ADDED_KEY, false)

    private fun setGeofenceActive(value: Boolean) {
        defaultPreferences.edit().putBoolean(GEOFENCES_ADDED_KEY, value).apply()
    }

    /**
     * Builds and returns the geofences for the given occurrences.
     */
    private fun getGeofenceList(geofences: List<ActiveOccurrence>): List<Geofence> {
        val list = ArrayList<Geofence>()
        for (geofence in geofences) {
            // The request id is the occurrence id as a string, the same form updateActiveAlerts
            // uses when removing geofences; each geofence triggers on entry only.
            list.add(Geofence.Builder()
                    .setRequestId(geofence.id.toString())
                    .setCircularRegion(
                            geofence.latitude,
                            geofence.longitude,
                            geofence.radius * RADIUS_IN_METERS
                    )
                    .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build())
        }

        return list
    }

    /**
     * Example: a cached [A, B] and a new list [B, C] remove A's geofence and add C's, with matches
     * decided by ActiveOccurrence's equals through contains. An empty list removes every cached
     * geofence and adds none.
     */
    fun updateActiveAlerts(context: Context, list: List<ActiveOccurrence>) {
        val cachedList = getCachedActiveAlerts()

        val toBeRemoved = cachedList.asSequence()
                .filter { !list.contains(it) }
                .map { it.id.toString() }
                .toList()
        // A successful removal drops only the removed entries from the cache.
        removeGeofences(context, toBeRemoved)

        val toBeAdded = list.asSequence()
                .filter { !cachedList.contains(it) }
                .toList()
        addGeofences(context, toBeAdded)
    }

    /**
     * Adds geofences. This method should be called after the user has granted the location
     * permission.
     */
    @SuppressLint("MissingPermission")
    fun addGeofences(context: Context, geofences: List<ActiveOccurrence>) {
        // An empty list returns before calling Play Services, so neither the flag nor the cache
        // changes.
        if (geofences.isEmpty()) return

        val geofenceList = getGeofenceList(geofences)

        if (geofenceList.isEmpty()) return

        geofencingClient.addGeofences(getGeofencingRequest(geofenceList), getGeofencePendingIntent(context))
                .addOnCompleteListener(
                        object : OnCompleteListener<Void> {
                            override fun onComplete(task: Task<Void>) {
                                if (task.isSuccessful) {
                                    Timber.i("Successfully created geofences.")

                                    setGeofenceActive(true)
                                    // The occurrences just added join those already cached.
                                    cacheActiveAlerts(context, getCachedActiveAlerts() + geofences)
                                } else {
                                    // On failure the flag and the cache stay as they were, and the
                                    // error is only logged through getErrorString.
                                    val exception = task.exception
                                    if (exception != null) {
                                        Timber.w(getErrorString(context, exception))
                                    }
                                }
                            }
                        })
    }

    /**
     * Removes every geofence registered with this PendingIntent. On success it clears the flag and
     * deletes the whole cache instead of filtering it.
     */
    fun removeGeofences(context: Context) {
        geofencingClient.removeGeofences(getGeofencePendingIntent(context))
                .addOnCompleteListener( object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            setGeofenceActive(false)
                            Timber.i("Successfully removed geofences.")
                            deleteActiveAlertsCache(context)
                        } else {
                            val exception = task.exception
                            if (exception != null) {
                                Timber.w(getErrorString(context, exception))
                            }
                        }
                    }
                })
    }

    /**
     * Removes geofences by request id, so the ids must be occurrence ids as strings; an empty list
     * returns without sending a request.
     */
    fun removeGeofences(context: Context, geofencesIds: List<String>) {
        if (geofencesIds.isEmpty()) return

        geofencingClient.removeGeofences(geofencesIds)
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            // Geofences stay active while any cached one was not removed.
                            setGeofenceActive(getCachedActiveAlerts().any { it.id.toString() !in geofencesIds })
                            Timber.i("Successfully removed geofences.")
                            // The cache is read again when the task completes, so entries cached
                            // after the request was sent are kept unless their id is in the list.
                            cacheActiveAlerts(context, getCachedActiveAlerts().filter { it.id.toString() !in geofencesIds })
                        } else {
                            val exception = task.exception
                            if (exception != null) {
                                Timber.w(getErrorString(context, exception))
                            }
                        }
                    }
                })
    }

    /**
     * Replaces the stored JSON with the given list as a whole, so callers pass the full list they
     * want kept.
     */
    private fun cacheActiveAlerts(context: Context, alerts: List<ActiveOccurrence>) {
        val gson = Gson()
        val json = gson.toJson(alerts)

        defaultPreferences.edit().putString(
                PREFS_CACHED_ALERTS_KEY,
                json
        ).apply()
    }

    private fun deleteActiveAlertsCache(context: Context) {
        defaultPreferences.edit().remove(
                PREFS_CACHED_ALERTS_KEY
        ).apply()
    }

    /**
     * Reads the JSON written by cacheActiveAlerts back into a list. The TypeToken keeps the
     * element type, and a null result from Gson becomes an empty list.
     */
    fun getCachedActiveAlerts(): List<ActiveOccurrence> {
        val preference = defaultPreferences.getString(
                PREFS_CACHED_ALERTS_KEY,
                ""
        )
        val gson = Gson()

        return gson.fromJson<List<ActiveOccurrence>>(preference, object : TypeToken<List<ActiveOccurrence>>() {}.type) ?: listOf()
    }
}
