package pt.gov.garlanix.mobile.android.data.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService

/**
 * Job ids must differ between job types in the app; this one differs from the 579 used by
 * GeofenceJobService.
 */
private const val JOB_ID = 573

/**
 * Receives the geofence transitions of GeofenceManager's PendingIntent and hands them on to
 * GeofenceTransitionService, which reads the event from the same intent.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        JobIntentService.enqueueWork(context, GeofenceTransitionService::class.java, JOB_ID, intent)
    }
}
