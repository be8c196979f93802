package pt.gov.garlanix.mobile.android.data.geofencing

import android.content.Context

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.GeofenceStatusCodes

import pt.gov.garlanix.mobile.android.R

/**
 * Returns the error string for a geofencing exception.
 */
fun getErrorString(context: Context, e: Exception): String {
    // Only an ApiException carries a status code. Any other exception falls back to the generic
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
    // Codes other than these three, including success, map to the unknown-error text.
    return when (errorCode) {
        GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> resources.getString(R.string.geofence_not_available)
        GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> resources.getString(R.string.geofence_too_many_geofences)
        GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> resources.getString(R.string.geofence_too_many_pending_intents)
        else -> resources.getString(R.string.unknown_geofence_error)
    }
}
