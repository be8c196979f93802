/*
 * Declares what an alerts data source offers: creating, updating, reading and deleting alert
 * subscriptions tied either to a locality id or to a latitude and longitude with a radius, listing
 * localities and their sublocalities, and fetching alert notifications and active occurrences.
 * Results come back as RxJava Singles, and notifyUserEnteredRegion is the one call that returns
 * nothing.
 */
package pt.gov.garlanix.mobile.android.data.repositories

import io.reactivex.Single

import pt.gov.garlanix.mobile.android.data.api.model.ActiveOccurrence
import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionLocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionSublocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertType

interface AlertsRepositoryContract {
    fun createSubscriptionForLocation(
            type: AlertType,
            name: String,
            localityId: Int
    ): Single<AlertSubscription>

    /**
     * Takes the id of the subscription to change, along with the same fields that the locality
     * form of creation takes.
     */
    fun updateSubscriptionForLocation(
            id: Int,
            type: AlertType,
            name: String,
            localityId: Int
    ): Single<AlertSubscription>

    fun createSubscriptionForGeoPosition(
            type: AlertType,
            name: String,
            latitude: Double,
            longitude: Double,
            radius: Int
    ): Single<AlertSubscription>

    fun updateSubscriptionForGeoPosition(
            id: Int,
            type: AlertType,
            name: String,
            latitude: Double,
            longitude: Double,
            radius: Int
    ): Single<AlertSubscription>

    fun getLocalities(): Single<List<AlertSubscriptionLocality>>

    fun getSublocalities(localityId: Int): Single<List<AlertSubscriptionSublocality>>

    /**
     * Unlike notifyUserEnteredRegion, this accepts a null device token.
     */
    fun getAlerts(deviceToken: String?): Single<List<AlertNotification>>

    fun activeAlerts(): Single<List<ActiveOccurrence>>

    fun readAlert(ids: List<Int>): Single<String>

    fun getSubscription(id: Int): Single<AlertSubscription>

    fun deleteSubscription(subscription: AlertSubscription): Single<Boolean>

    fun getSubscriptions(): Single<List<AlertSubscription>>

    fun notifyUserEnteredRegion(occurrence: ActiveOccurrence, deviceToken: String)
}
