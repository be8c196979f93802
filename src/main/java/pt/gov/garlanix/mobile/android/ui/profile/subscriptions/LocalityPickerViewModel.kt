/*
 * Loads localities, or the sublocalities of one locality, from the alerts repository and publishes
 * the outcome through stateObservable. On success each fetch maps the repository models to (id,
 * name) pairs inside Content. On failure it wraps the Throwable in MaiErrorItem inside Error.
 * postValue is used, so results arriving on any thread are delivered to observers on the main
 * thread.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionLocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionSublocality
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepositoryContract
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

class LocalityPickerViewModel(val repo: AlertsRepositoryContract) : ViewModel() {

    /**
     * Loading is never posted here, so the first value observers receive is Content or Error.
     */
    val stateObservable = MutableLiveData<LocalityPickerState>()

    private val compositeDisposable = CompositeDisposable()

    fun fetchLocalities() {
        // Clearing disposes any request still running, so only the latest fetch can post a state.
        compositeDisposable.clear()
        val localities = repo.getLocalities().subscribeWith(object : DisposableSingleObserver<List<AlertSubscriptionLocality>>() {
            override fun onSuccess(it: List<AlertSubscriptionLocality>) {
                stateObservable.postValue(LocalityPickerState.Content(it.map { Pair(it.id, it.name ) }))
            }

            override fun onError(it: Throwable) {
                stateObservable.postValue(LocalityPickerState.Error(MaiErrorItem(it)))
            }
        })

        compositeDisposable.add(localities)
    }

    fun fetchSublocalities(id: Int) {
        // Same cancellation as fetchLocalities, so switching mode drops the earlier request.
        compositeDisposable.clear()

        val sublocalities = repo.getSublocalities(id).subscribeWith(object : DisposableSingleObserver<List<AlertSubscriptionSublocality>>() {
            override fun onSuccess(it: List<AlertSubscriptionSublocality>) {
                stateObservable.postValue(LocalityPickerState.Content(it.map { Pair(it.id, it.name ) }))
            }

            override fun onError(it: Throwable) {
                stateObservable.postValue(LocalityPickerState.Error(MaiErrorItem(it)))
            }
        })

        compositeDisposable.add(sublocalities)

    }

    override fun onCleared() {
        compositeDisposable.clear()
    }




}
