/*
 * Keeps the latest occurrences from the repository and publishes them through liveOccurrences,
 * either whole or filtered by category. The init block subscribes to the repository stream before
 * calling query(), and each emission replaces the cached list. filterChanged works out the
 * published list again from that cache without going back to the repository. The subscription is
 * disposed in onCleared.
 */
package pt.gov.garlanix.mobile.android.ui.occurrences

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import pt.gov.garlanix.mobile.android.data.api.model.Occurrence
import pt.gov.garlanix.mobile.android.data.api.model.OccurrenceCategory
import pt.gov.garlanix.mobile.android.data.repositories.OccurrencesRepository

class OccurrencesViewModel(val repository: OccurrencesRepository) : ViewModel() {

    /**
     * This holds the last emission; filtering always starts from it, never from a list that was
     * already filtered. Each emission replaces it with a new list, so a list already posted never
     * changes.
     */
    @Volatile
    private var fetchedOccurrences: List<Occurrence> = ArrayList()
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    val liveOccurrences: MutableLiveData<List<Occurrence>> = MutableLiveData<List<Occurrence>>()

    init {
        compositeDisposable.add(
                repository.getObservable().subscribeWith(object : DisposableObserver<List<Occurrence>>() {
                    override fun onNext(t: List<Occurrence>) {
                        fetchedOccurrences = ArrayList(t)

                        // postValue lets emissions arrive on any thread, and here the cache list
                        // object itself is posted.
                        liveOccurrences.postValue(fetchedOccurrences)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        )
        repository.query()
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    fun filterChanged(value: Int) {
        val category = OccurrenceCategory.categoryOf(value)

        if (category == OccurrenceCategory.ALL_OCCURRENCES) {
            liveOccurrences.postValue(fetchedOccurrences)
        } else {
            // Other categories get a new list; for example, three cached occurrences with one
            // match post a one-element list.
            val filtered = fetchedOccurrences.filterTo(ArrayList()) {
                it.category == category
            }
            liveOccurrences.postValue(filtered)
        }
    }
}
