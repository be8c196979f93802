package pt.gov.garlanix.mobile.android.data.repositories

import io.reactivex.Observable

/**
 * Each repository must implement this interface for every type of data.
 *
 * @param T is the data type of the repository
 */
interface Repository<T> {
    /**
     * Gets data and displays it on the UI.
     */
    fun query()

    // local source
    fun insert(items: T)

    /**
     * The type parameter is the whole collection, so each operation takes a batch rather than a
     * single item.
     */
    fun update(items: T)

    fun delete(items: T)

    /**
     * Subscribers receive the complete current list on each change, not deltas.
     */
    fun getObservable(): Observable<T>
}
