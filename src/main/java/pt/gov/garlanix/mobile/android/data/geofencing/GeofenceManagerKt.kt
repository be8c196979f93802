package pt.gov.garlanix.mobile.android.data.geofencing

private val PREFS_CACHED_ALERTS_KEY = "shared_prefs:cached_alerts"
private val GEOFENCE_EXPIRATION_IN_HOURS: Long = 12
/**
 * 12 hours is 12 * 60 * 60 * 1000 = 43,200,000 milliseconds.
 */
internal val GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000
internal var RADIUS_IN_METERS = 1000f
internal var GEOFENCES_ADDED_KEY = "GEOFENCES_ADDED_KEY"
