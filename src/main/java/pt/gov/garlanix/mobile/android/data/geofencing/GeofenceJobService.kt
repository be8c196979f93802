/*
 * Runs as a background job that downloads the current active occurrences and passes them to
 * GeofenceManager, which adds and removes geofences to match. enqueueWork schedules the job with
 * an empty Intent because onHandleWork reads nothing from the intent. The repository's Single ends
 * in either the success or the error callback, and both hand a list to the same handler.
 */
package pt.gov.garlanix.mobile.android.data.geofencing

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.data.api.model.ActiveOccurrence
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepository
import timber.log.Timber

private const val JOB_ID = 579

class GeofenceJobService : JobIntentService() {

    companion object {
        @JvmStatic
        fun enqueueWork(context: Context) {
            enqueueWork(
                    context,
                    GeofenceJobService::class.java,
                    JOB_ID,
                    Intent()
            )
        }
    }

    override fun onHandleWork(intent: Intent) {
        // A fresh GeofenceManager is built on every run; its state lives in default shared
        // preferences, so it carries over between runs.
        val app = MaiMobileApp.obtain(this)
        val geofenceManager = GeofenceManager(this)
        fetchActiveAlerts(app.alertsRepository) { activeAlerts ->
            geofenceManager.updateActiveAlerts(this, activeAlerts)
        }
    }

    // On failure the handler gets an empty list, so cached geofences are cleared.
    private fun fetchActiveAlerts(alertsRepository: AlertsRepository, handler: (List<ActiveOccurrence>) -> Unit) {
        alertsRepository.activeAlerts().subscribe(object: SingleObserver<List<ActiveOccurrence>> {
            override fun onSuccess(activeAlerts: List<ActiveOccurrence>) {
                Timber.d("fetchActiveAlerts onSuccess")

                handler(activeAlerts)
            }

            override fun onError(e: Throwable) {
                Timber.d("fetchActiveAlerts onError")
                Timber.e(e)
                handler(emptyList())
            }

            override fun onSubscribe(d: Disposable) {}
        })
    }
}
