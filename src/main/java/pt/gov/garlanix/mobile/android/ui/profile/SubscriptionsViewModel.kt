/*
 * Loads and deletes the user's alert subscriptions through AlertsRepositoryContract and publishes
 * the results on two LiveData: a lasting screen state and a one-off event that the fragment resets
 * to null after handling it. Results are delivered with postValue, so the repository callbacks may
 * run on any thread. Fetch subscriptions are kept in a CompositeDisposable that is cleared when
 * the view model is destroyed.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

import pt.gov.garlanix.mobile.android.data.api.RetrofitException
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepositoryContract
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

class SubscriptionsViewModel(val repository: AlertsRepositoryContract): ViewModel(){
    //stateObservable and eventsObservable are of type LiveData (like ReactiveX Subject), since
    //   they will receive values and have observers.
    private val stateObservable = MutableLiveData<SubscriptionState>()
    private val eventsObservable = MutableLiveData<SubscriptionEvent>()

    private val compositeDisposable = CompositeDisposable()

    fun getSubscriptionsObservable(): MutableLiveData<SubscriptionState> {
        return stateObservable
    }

    /**
     * Returned as mutable so the fragment can reset a handled event to null.
     */
    fun getEventsObservable(): MutableLiveData<SubscriptionEvent> {
        return eventsObservable
    }

    fun fetchSubscriptionsData() {
        // postValue delivers only the latest value if several are posted before the main thread
        // runs. A fast result can therefore replace Loading without it ever being shown.
        stateObservable.postValue(SubscriptionState.Loading)
        val disposable = repository.getSubscriptions()
                .subscribeWith(object : DisposableSingleObserver<List<AlertSubscription>>() {
                    override fun onSuccess(items: List<AlertSubscription>) {
                        // An empty list maps to Empty rather than Content, so the fragment never
                        // builds an adapter for zero rows.
                        if (items.isEmpty()) {
                            stateObservable.postValue(SubscriptionState.Empty)
                        }
                        else {
                            stateObservable.postValue(SubscriptionState.Content(items))
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Any RetrofitException kind except HTTP, such as NETWORK, leads to the
                        // error view with retry. HTTP errors and other throwables show the empty
                        // view instead.
                        if (e is RetrofitException && e.kind != RetrofitException.Kind.HTTP) {
                            stateObservable.postValue(SubscriptionState.NetworkError)
                        }
                        else {
                            stateObservable.postValue(SubscriptionState.Empty)
                        }
                    }
                })

        // Kept here so onCleared can dispose a fetch that is still running.
        compositeDisposable.add(disposable)
    }

    fun deleteItem(item: AlertSubscription) {
        // Only a true result is reported as deleted; false means the server kept the item.
        repository.deleteSubscription(item)
                .subscribeWith(object : DisposableSingleObserver<Boolean>() {
                    override fun onSuccess(result: Boolean) {
                        if (result) {
                            eventsObservable.postValue(SubscriptionEvent.ItemDeleted(item))
                        } else {
                            // Wraps a plain Exception rather than a RetrofitException, so the
                            // fragment logs it without showing a dialog.
                            eventsObservable.postValue(SubscriptionEvent.Error(MaiErrorItem(Exception("Subscription not deleted"))))
                        }
                    }

                    override fun onError(e: Throwable) {
                        eventsObservable.postValue(SubscriptionEvent.Error(MaiErrorItem(e)))
                    }
                })
    }

    override fun onCleared() {
        // Disposes every fetch subscription still held.
        compositeDisposable.clear()
    }
}
