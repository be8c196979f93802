/*
 * Handles geofence transition intents delivered as background work. On an enter transition it
 * matches the triggered geofence request ids against cached active occurrences, shows a
 * notification for each match, then reports each match to the alerts repository along with the
 * device's Firebase instance token. Event errors are mapped to localized strings by the two
 * top-level getErrorString overloads and logged. Any other transition type is logged as a warning
 * and ignored. Notifications go out at once, while the repository calls wait for the asynchronous
 * token lookup and never run if it fails.
 */
package pt.gov.garlanix.mobile.android.data.geofencing

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.google.firebase.iid.FirebaseInstanceId

import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.ActiveOccurrence
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepository
import pt.gov.garlanix.mobile.android.launchMAINotification

import timber.log.Timber

class GeofenceTransitionService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {

        val geofencingEvent: GeofencingEvent = GeofencingEvent.fromIntent(intent)
        // An event carrying an error has no usable transition data, so processing stops after
        // logging.
        if (geofencingEvent.hasError()) {
            val errorMessage = getErrorString(this, geofencingEvent.errorCode)
            Timber.e(errorMessage)
            return
        }

        // Get the transition type.
        val geofenceTransition = geofencingEvent.geofenceTransition

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            val triggeringGeofences = geofencingEvent.triggeringGeofences

            // Get the cached occurrences matching the triggered geofences.
            val occurrences = getGeofenceTransitionDetails(triggeringGeofences)
            handleUserEnterRegions(occurrences)

        } else {
            // Log the error.
            Timber.w(getString(R.string.geofence_transition_invalid_type, geofenceTransition))
        }
    }

    /**
     * Gets the cached active occurrences whose ids match the triggered geofences.
     *
     * @param triggeringGeofences The geofence(s) triggered.
     * @return The matching cached occurrences.
     */
    private fun getGeofenceTransitionDetails(
            triggeringGeofences: List<Geofence>): List<ActiveOccurrence> {

        // Matching compares request ids to the occurrence id rendered with toString(), so an
        // occurrence with id 42 matches only a geofence whose request id is "42".
        val triggeringGeofencesIdsList = ArrayList<String>()
        for (geofence in triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.requestId)
        }

        // The result keeps the cache's order, not the trigger order. Triggered ids with no cached
        // occurrence are silently dropped, and an empty cache yields an empty list.
        return GeofenceManager(applicationContext).getCachedActiveAlerts()
                .map { occurrence ->
                    return@map if (triggeringGeofencesIdsList.contains(occurrence.id.toString())) occurrence else null
                }.filterNotNull()
    }

    private fun handleUserEnterRegions(occurrences: List<ActiveOccurrence>) {
        // Launch notification
        val app = MaiMobileApp.obtain(this)
        val alertsRepository = app.alertsRepository

        occurrences.forEach { occurrence ->
            Timber.d("Entered occurrence ${occurrence.id}")
            // Notifications are shown synchronously, before and independently of the token lookup
            // below.
            launchMAINotification(this, occurrence.id, occurrence.typology, occurrence.description)
        }

        // The listener runs later and may fire after onHandleWork has returned. It captures the
        // occurrence list and repository, and with an empty list it still fetches a token but
        // makes no calls.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
            val deviceToken = it.token
            occurrences.forEach { occurrence ->
                notifyAPIUserEnteredRegion(alertsRepository, occurrence, deviceToken)
            }
        }
    }

    private fun notifyAPIUserEnteredRegion(alertsRepository: AlertsRepository, occurrence: ActiveOccurrence, deviceToken: String) {
        alertsRepository.notifyUserEnteredRegion(occurrence, deviceToken)
    }
}

/**
 * Returns the error string for a geofencing exception.
 */
fun getErrorString(context: Context, e: Exception): String {
    // Only ApiException carries a status code worth mapping; any other exception gets the generic
    // message.
    return if (e is ApiException) {
        getErrorString(context, e.statusCode)
    } else {
        context.resources.getString(R.string.unknown_geofence_error)
    }
}

/**
 * Returns the error string for a geofencing error code.
 */
internal fun getErrorString(context: Context, errorCode: Int): String {
    val resources = context.resources
    // Status codes not listed here fall through to the generic unknown-error string.
    return when (errorCode) {
        GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> resources.getString(R.string.geofence_not_available)
        GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> resources.getString(R.string.geofence_too_many_geofences)
        GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> resources.getString(R.string.geofence_too_many_pending_intents)
        else -> resources.getString(R.string.unknown_geofence_error)
    }
}
