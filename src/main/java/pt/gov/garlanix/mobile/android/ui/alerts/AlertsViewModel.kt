/*
 * Loads alert notifications, publishes the outcome as a state stream for the UI, and marks alerts
 * as read. A fetch first posts Loading. It then asks Firebase for the instance token and passes
 * the token, or null on failure, to the repository, so the alert request runs either way. The
 * repository result becomes Empty for an empty list or any error, and Content otherwise. Marking
 * as read sends only the alert ids and just logs the outcome.
 */
package pt.gov.garlanix.mobile.android.ui.alerts

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import io.reactivex.observers.DisposableSingleObserver
import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepositoryContract
import timber.log.Timber

class AlertsViewModel(val repo: AlertsRepositoryContract) : ViewModel() {

    /**
     * Written only through postValue, so the Firebase and Rx callbacks may update it from
     * background threads; the UI observes it to render Loading, Empty or Content.
     */
    val stateObservable: MutableLiveData<AlertsState> = MutableLiveData()

    fun fetchAlerts() {
        stateObservable.postValue(AlertsState.Loading)

        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                    override fun onSuccess(instanceIdResult: InstanceIdResult) {
                        fetchAlertsWithToken(instanceIdResult.token)
                    }
                })
                .addOnFailureListener(object: OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        exception.printStackTrace()
                        // A missing token does not stop the fetch; the repository receives null
                        // instead.
                        fetchAlertsWithToken(null)
                    }
                })
    }

    private fun fetchAlertsWithToken(token: String?) {
        repo.getAlerts(token).subscribeWith(object : DisposableSingleObserver<List<AlertNotification>>() {
            override fun onSuccess(t: List<AlertNotification>) {
                stateObservable.postValue(if (t.isEmpty()) AlertsState.Empty else AlertsState.Content(t))
            }

            override fun onError(e: Throwable) {
                // Errors are posted as Empty rather than as a separate state, so the UI shows a
                // failed request the same as no alerts.
                stateObservable.postValue(AlertsState.Empty)
            }
        })
    }

    fun readAlert(notifications: List<AlertNotification>) {
        // An empty list returns early, so no request is sent.
        if (notifications.isEmpty()) return

        repo.readAlert(notifications.map { it.id })
                .subscribeWith(object: DisposableSingleObserver<String>() {
                    override fun onSuccess(t: String) {
                        Timber.d("Alerts marked successful as read.")
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                    }

                })
    }

}
