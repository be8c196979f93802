package pt.gov.garlanix.mobile.android.data.geofencing

/**
 * Job ids must differ between job types in the app; this one differs from the 579 used by
 * GeofenceJobService.
 */
private const val JOB_ID = 573
