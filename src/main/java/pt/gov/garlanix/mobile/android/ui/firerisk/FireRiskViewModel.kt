package pt.gov.garlanix.mobile.android.ui.firerisk

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import pt.gov.garlanix.mobile.android.data.api.model.FireRiskLocal
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskPolygon
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskTime
import pt.gov.garlanix.mobile.android.data.api.model.LocalityGeoJSON
import pt.gov.garlanix.mobile.android.data.repositories.FireRiskRepository
import pt.gov.garlanix.mobile.android.util.FIRE_RISK_DATE_FORMAT
import pt.gov.garlanix.mobile.android.util.toString

import timber.log.Timber

/**
 * Loads the fire risk data for a selected day, combines it with the locality
 * polygons and exposes the result sorted by DICO code.
 */
class FireRiskViewModel(val repo: FireRiskRepository) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    /**
     * The refresh of the day chosen last; choosing another day disposes it.
     */
    private var currentRefresh: Disposable? = null
    // Read and written from the io and main threads.
    private val fireRiskDataMap = ConcurrentHashMap<String, List<FireRiskLocal>>()
    private val finalPolygons = MutableLiveData<List<FireRiskPolygon>>()

    val polygonsObservable: MutableLiveData<List<FireRiskPolygon>>
        get() = finalPolygons

    private fun refreshObservableData(date: Date) {
        // Observable.zip pairs fire entries and polygons strictly by position, so each list must
        // hold the same localities in the same order; the fire data arrives sorted by DICO, and
        // any extra items in the longer stream are dropped.
        val disposableObserver = Observable.zip(getDataForDate(date).flattenAsObservable { fire -> fire },
                getPolygonsRxObservable().flatMapIterable { polygons -> polygons },
                BiFunction<FireRiskLocal, LocalityGeoJSON, FireRiskPolygon> { t1, t2 -> FireRiskPolygon.mapFrom(t1, t2) })
                .subscribeOn(Schedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<FireRiskPolygon>>() {
                    override fun onSuccess(list: List<FireRiskPolygon>) {
                        // dico is parsed with toInt, so a non-numeric code makes the sort throw
                        // instead of reaching onError.
                        finalPolygons.postValue(list.sortedBy { polygon -> polygon.dico.toInt() })
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                    }
                })

        // remove also disposes the earlier refresh, so a slower answer for it posts nothing.
        currentRefresh?.let { compositeDisposable.remove(it) }
        currentRefresh = disposableObserver
        compositeDisposable.add(disposableObserver)
    }

    private fun getDataForDate(date: Date): Single<List<FireRiskLocal>> {
        // Results are cached per formatted day string, so two Dates on the same day share one
        // entry, and one request once the day has loaded.
        return Single.create { single ->
            // An entry still empty, as reserved while its request is in flight, is fetched again
            // rather than emitted with no localities.
            if (fireRiskDataMap[date.toString(FIRE_RISK_DATE_FORMAT)].isNullOrEmpty()) {
                // Reserve the entry while the request is in flight
                fireRiskDataMap[date.toString(FIRE_RISK_DATE_FORMAT)] = ArrayList()
                val observer = repo.fetchFireRiskDataForDate(date)
                        .subscribeWith(object : DisposableSingleObserver<List<FireRiskLocal>>() {
                            override fun onSuccess(list: List<FireRiskLocal>) {
                                // Caching the unsorted list is fine because every read path sorts
                                // again before emitting.
                                fireRiskDataMap[date.toString(FIRE_RISK_DATE_FORMAT)] = list
                                single.onSuccess(list.sortedBy { fire -> fire.dico.toInt() })
                            }

                            // On failure the reservation is dropped, so the day loads when chosen
                            // again, and the Single fails unless its refresh was disposed.
                            override fun onError(e: Throwable) {
                                Timber.e(e)
                                fireRiskDataMap.remove(date.toString(FIRE_RISK_DATE_FORMAT))
                                single.tryOnError(e)
                            }
                        })

                compositeDisposable.add(observer)
            } else {
                val list = fireRiskDataMap[date.toString(FIRE_RISK_DATE_FORMAT)] ?: emptyList()
                single.onSuccess(list.sortedBy { fire -> fire.dico.toInt() })
            }

        }
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    fun getPolygonsRxObservable(): Observable<List<LocalityGeoJSON>> {
        return repo.fetchLocalitiesPolygons()
    }

    fun selectedDate(time: FireRiskTime) {
        // Calendar.DATE offsets roll across month and year ends, e.g. 31 Dec plus 1 gives 1 Jan.
        val calendar = Calendar.getInstance()
        when (time) {
            FireRiskTime.TODAY -> {
                refreshObservableData(calendar.time)
            }
            FireRiskTime.TOMORROW -> {
                calendar.add(Calendar.DATE, 1)
                refreshObservableData(calendar.time)
            }
            FireRiskTime.AFTER -> {
                calendar.add(Calendar.DATE, 2)
                refreshObservableData(calendar.time)
            }
        }
    }
}
