/*
 * Loads fire-risk values for a date from the remote API and keeps a local content-provider cache
 * of locality polygons. fetchFireRiskDataForDate wraps the API Single: it formats the date with
 * FIRE_RISK_DATE_FORMAT and unwraps each local into its value. fetchLocalitiesPolygons reads the
 * cache first through fetchLocalitiesFromLocal. Only when that read yields null or no rows does it
 * call fetchLocalitiesFromRemote, store the result through insert and then emit it. The resolver
 * is the state that insert and the local read share, so polygons written by one are what the other
 * later reads.
 */
package pt.gov.garlanix.mobile.android.data.repositories

import android.content.ContentResolver

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.SingleObserver

import java.util.Date

import pt.gov.garlanix.mobile.android.data.api.model.FireRiskLocal
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskResult
import pt.gov.garlanix.mobile.android.data.api.model.LocalityGeoJSON
import pt.gov.garlanix.mobile.android.data.api.services.FireRiskApiService
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.LocalityEntry
import pt.gov.garlanix.mobile.android.util.FIRE_RISK_DATE_FORMAT
import pt.gov.garlanix.mobile.android.util.toString

import timber.log.Timber

/**
 * Repository to fetch [FireRiskResult] from remote or local sources and update/sync local cache.
 */
class FireRiskRepository(val resolver: ContentResolver,
                                  val apiService: FireRiskApiService) {
    /**
     * Gets the [FireRiskLocal] list from the specified date
     */
    fun fetchFireRiskDataForDate(date: Date): Single<List<FireRiskLocal>> {
        // The request runs on the io scheduler, and its outcome is delivered on the main thread
        // before being passed to the emitter.
        return Single.create { emitter ->
            apiService.getFireRisk(date.toString(FIRE_RISK_DATE_FORMAT))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : SingleObserver<FireRiskResult> {
                        override fun onError(e: Throwable) {
                            emitter.onError(e)
                        }

                        override fun onSubscribe(d: Disposable) {
                            Timber.d("Subscribed to ${date.toString(FIRE_RISK_DATE_FORMAT)}")
                            // Disposing the returned Single cancels the request.
                            emitter.setDisposable(d)
                        }

                        override fun onSuccess(t: FireRiskResult) {
                            // Each element of locals is reduced to its value, giving one
                            // FireRiskLocal per entry.
                            emitter.onSuccess(
                                    t.locals.map { l -> l.value }.toList()
                            )
                        }
                    })
        }
    }

    /**
     * Emits the locally cached polygons, falling back to the remote source (and caching its result)
     * when the local cache is empty or cannot be read.
     */
    fun fetchLocalitiesPolygons(): Observable<List<LocalityGeoJSON>> {
        return Observable.create { emitter ->
            fetchLocalitiesFromLocal().subscribe { list, err ->
                if (err != null) {
                    Timber.e(err)
                }
                // A failed local read leaves list null, so an error falls through to the remote
                // fetch just as an empty cache does.
                if (list.isNullOrEmpty()) {
                    fetchLocalitiesFromRemote()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { polygons, err ->
                                err?.let {
                                    // The caller may have disposed the stream meanwhile.
                                    emitter.tryOnError(it)
                                } ?: run {
                                    // Caching happens before emitting, so the next call finds the
                                    // rows locally and skips the network.
                                    insert(polygons.localities)
                                    emitter.onNext(polygons.localities)
                                }
                            }
                } else {
                    emitter.onNext(list)
                }
            }

        }
    }

    /**
     * Converts each polygon with mapTo and drops results that have no entries, so bulkInsert never
     * receives an empty row.
     */
    internal fun insert(items: List<LocalityGeoJSON>) {
        resolver.bulkInsert(
                LocalityEntry.CONTENT_URI,
                items.mapNotNull { localityGeo ->
                    localityGeo.mapTo().takeIf { it.size() > 0 }
                }.toTypedArray())
    }

    internal fun fetchLocalitiesFromLocal(): Single<List<LocalityGeoJSON>> {
        return Single.create<List<LocalityGeoJSON>> { emitter ->
            with(resolver.query(LocalityEntry.CONTENT_URI, null, null, null, null)) {
                val result = mutableListOf<LocalityGeoJSON>()
                try {
                    while (moveToNext()) {
                        result.add(LocalityGeoJSON.mapFrom(this))
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                } finally {
                    // A provider may return no cursor.
                    this?.close()
                }
                emitter.onSuccess(result)
            }
        }

    }

    /**
     * Returns the API's Single as it is, and fetchLocalitiesPolygons applies the scheduling.
     */
    internal fun fetchLocalitiesFromRemote() = apiService.localitiesPolygons
}
