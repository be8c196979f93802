package pt.gov.garlanix.mobile.android.data.repositories

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import pt.gov.garlanix.mobile.android.data.api.model.Occurrence
import pt.gov.garlanix.mobile.android.data.api.services.OccurrencesApiService
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract.OccurrenceEntry
import timber.log.Timber

/**
 *
 * Repository handles operations on occurrences.
 * It provides a clean api to its callers. Callers can be unaware the logic for what to do when querying
 * for a set of occurrences, for example.
 */
class OccurrencesRepository(val resolver: ContentResolver, val service: OccurrencesApiService) : Repository<List<Occurrence>> {
    /**
     * Never completes or errors, so subscribers stay attached for the repository's lifetime.
     * Values emitted before a caller subscribes are not replayed to it. Serialized, as query() and
     * the content observer feed it from different threads.
     */
    private val occurrences: Subject<List<Occurrence>> = PublishSubject.create<List<Occurrence>>().toSerialized()

    init {
        // Passing false means only changes to this exact URI trigger a reload, not changes to
        // descendant URIs.
        resolver.registerContentObserver(OccurrenceEntry.CONTENT_URI, false,
                object : ContentObserver(Handler()) {
                    override fun onChange(selfChange: Boolean) {
                        super.onChange(selfChange)
                        Timber.d("Local OnChange")
                        fetchDataFromLocal()
                                .subscribe({ occurrencesList -> occurrences.onNext(occurrencesList ?: emptyList()) },
                                        { error -> Timber.e(error) })
                    }

                    // Both overloads reload, so a notification is handled whichever form the
                    // platform delivers. A null result becomes an empty list before it reaches
                    // subscribers.
                    override fun onChange(selfChange: Boolean, uri: Uri?) {
                        super.onChange(selfChange, uri)
                        Timber.d("Local OnChange")
                        fetchDataFromLocal()
                                .subscribe({ occurrencesList -> occurrences.onNext(occurrencesList ?: emptyList()) },
                                        { error -> Timber.e(error) })
                    }
                })
    }

    override fun delete(items: List<Occurrence>) {
        for (occurrence in items) {
            // One delete call per item, so deleting n occurrences costs n round trips through the
            // resolver.
            resolver.delete(OccurrenceEntry.CONTENT_URI, "occurrence_id = ${occurrence.id}", null)
        }
    }

    override fun insert(items: List<Occurrence>) {
        val valuesToInsert = ArrayList<ContentValues>()
        for (occurrence in items) {
            val values = occurrence.mapTo()
            // An occurrence whose mapping yields no columns is skipped rather than inserted as an
            // empty row.
            if (values.size() > 0) {
                valuesToInsert.add(values)
            }
        }
        // Called even when the list is empty, in which case no rows are sent.
        resolver.bulkInsert(OccurrenceEntry.CONTENT_URI, valuesToInsert.toTypedArray())
    }

    override fun update(items: List<Occurrence>) {
    }

    override fun getObservable(): Subject<List<Occurrence>> {
        return occurrences
    }

    /**
     * Queries for a list of occurrences from local storage and then from the network.
     */
    override fun query() {
        // concat subscribes to the network source only after the local one finishes. Cached data
        // therefore reaches subscribers first, then the network result replaces the stored rows.
        Observable.concat(fetchDataFromLocal().toObservable()
                .map {
                    occurrences.onNext(it)
                    Timber.d("Map from Local")
                    it
                }
                .onErrorResumeNext { error: Throwable ->
                    Timber.e(error)
                    // A local read failure is logged and swallowed so the network fetch still
                    // runs.
                    Observable.empty()
                },
                fetchDataFromNetwork()
                        .map {
                            // Network results are not pushed to subscribers here. They reach the
                            // subject through the content observer once the resolver reports the
                            // change.
                            updateLocalData(it)
                            Timber.d("Map from Remote")
                            it
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // will do nothing here
                }, { error ->
                    Timber.e(error)
                }
                )
    }

    private fun updateLocalData(items: List<Occurrence>) {
        // cleaning up unneeded occurrences
        val cursor = resolver.query(OccurrenceEntry.CONTENT_URI, null, null, null, null)
        val occurrencesToDelete = ArrayList<Occurrence>()
        try {
            while (cursor.moveToNext()) {
                val occurrence = Occurrence.mapFrom(cursor)
                // Relies on Occurrence equality. A stored row counts as stale whenever no equal
                // item came back from the network.
                if (items.indexOf(occurrence) == -1) {
                    occurrencesToDelete.add(occurrence)
                }
            }
        } catch (e: Exception) {

        } finally {
            cursor.close()
        }

        // Stale rows are deleted before the fresh set is inserted. Items that still exist are
        // inserted again, not updated.
        delete(occurrencesToDelete)
        insert(items)

    }

    /**
     * Fetches data from the local source.
     */
    private fun fetchDataFromLocal(): Single<List<Occurrence>> {
        // Runs the query when subscribed, so the thread doing the read is the subscriber's. From
        // the observer it runs on the handler's thread.
        return Single.create({ emitter ->
            val cursor = resolver.query(OccurrenceEntry.CONTENT_URI, null, null, null, null)
            val storedOccurrences = ArrayList<Occurrence>()
            try {
                while (cursor.moveToNext()) {
                    storedOccurrences.add(Occurrence.mapFrom(cursor))
                }
            } catch (e: Exception) {
                // After onError, the onSuccess below is ignored because a Single emits at most one
                // terminal event.
                emitter.onError(e)
            } finally {
                // A provider may return no cursor.
                cursor?.close()
            }
            emitter.onSuccess(storedOccurrences)
        })
    }

    /**
     * Fetches data from the remote source.
     */
    private fun fetchDataFromNetwork(): Observable<List<Occurrence>> {
        return service.occurrences
    }
}
