/*
 * Wraps the alerts web API as RxJava Singles. Each method builds a request (a query map, a JSON
 * tree or an AlertSubscriptionRequestObj) and runs the service call on the IO scheduler. It then
 * unwraps the response envelope's result or code and, in most methods, delivers it on the Android
 * main thread. A subscription targets either a locality id or a latitude/longitude/radius circle,
 * and the unused fields are sent as null. notifyUserEnteredRegion is the one call that subscribes
 * by itself and returns nothing.
 */
package pt.gov.garlanix.mobile.android.data.repositories

import android.content.ContentResolver
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import pt.gov.garlanix.mobile.android.data.api.model.ActiveOccurrence
import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionLocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionRequestObj
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionSublocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertType
import pt.gov.garlanix.mobile.android.data.api.model.toRequestObj
import pt.gov.garlanix.mobile.android.data.api.services.AlertsApiService

class AlertsRepository(val contentResolver: ContentResolver, val apiService: AlertsApiService) : AlertsRepositoryContract {

    /**
     * With a null token the map stays empty, so the request has no filters; token and devicetype
     * are always added together or not at all.
     */
    override fun getAlerts(deviceToken: String?): Single<List<AlertNotification>> {
        val params = HashMap<String, String>()
        deviceToken?.let {
            params["token"] = deviceToken
            params["devicetype"] = "android"
        }

        // subscribeOn moves the network call to the IO pool, while observeOn hands the unwrapped
        // list to subscribers on the main thread so they can update views directly.
        return apiService.getAlerts(params)
            .subscribeOn(Schedulers.io())
            .map { it.result }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The ids go under one key and become a JSON object, e.g. [3, 7] becomes
     * {"preferenciaID":[3,7]}.
     */
    override fun readAlert(ids: List<Int>): Single<String> {
        val params = HashMap<String, List<Int>>()
        params["preferenciaID"] = ids
        val data = Gson().toJsonTree(params).asJsonObject
        return apiService.markAsRead(data)
            .subscribeOn(Schedulers.io())
            .map {
                // Throwing inside map turns a non-200 reply into onError, so callers get the
                // Portuguese message as an error rather than a success value.
                if (it.code != 200) {
                    throw Exception("Não é possível marcar as notificações como lidas. Tentaremos novamente mais tarde.")
                }
                return@map it.msg
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getSubscriptions(): Single<List<AlertSubscription>> {
        return apiService.getSubscriptions()
            .subscribeOn(Schedulers.io())
            .map { it.result }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * result[0] throws when the server returns an empty list, which also reaches the subscriber as
     * onError.
     */
    override fun getSubscription(id: Int): Single<AlertSubscription> {
        return apiService.getSubscription(id)
            .subscribeOn(Schedulers.io())
            .map { it.result[0] }
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun createSubscriptionForLocation(
        type: AlertType,
        name: String,
        localityId: Int
    ): Single<AlertSubscription> {
        // Location-based request: latitude, longitude and radius are null, and the locality is
        // sent as a one-element list.
        val subscriptionRequest =
            AlertSubscriptionRequestObj(name, type.value, null, null, null, listOf(localityId))
        return apiService.createSubscription(subscriptionRequest)
            .subscribeOn(Schedulers.io())
            .map { it.result[0] }
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun createSubscriptionForGeoPosition(
        type: AlertType,
        name: String,
        latitude: Double,
        longitude: Double,
        radius: Int
    ): Single<AlertSubscription> {
        // Geo-position request: the locality list is null, and the circle is given by the
        // coordinates and the radius.
        val subscriptionRequest = AlertSubscriptionRequestObj(
            name,
            type.value,
            latitude,
            longitude,
            radius,
            null
        )
        return apiService.createSubscription(subscriptionRequest)
            .subscribeOn(Schedulers.io())
            .map { it.result[0] }
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun updateSubscriptionForLocation(
        id: Int,
        type: AlertType,
        name: String,
        localityId: Int
    ): Single<AlertSubscription> {
        val subscriptionRequest = AlertSubscriptionRequestObj(
            name,
            type.value,
            null,
            null,
            null,
            listOf(localityId)
        )
        // first() fails on an empty result just as result[0] does, ending the Single with an
        // error.
        return apiService.updateSubscription(id, subscriptionRequest)
            .subscribeOn(Schedulers.io())
            .map { it.result.first() }
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun updateSubscriptionForGeoPosition(
        id: Int,
        type: AlertType,
        name: String,
        latitude: Double,
        longitude: Double,
        radius: Int
    ): Single<AlertSubscription> {
        val subscriptionRequest = AlertSubscriptionRequestObj(
            name,
            type.value,
            latitude,
            longitude,
            radius,
            null
        )
        return apiService.updateSubscription(id, subscriptionRequest)
            .subscribeOn(Schedulers.io())
            .map { it.result[0] }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A reply with any code other than 200 yields false instead of an error; only failures of the
     * call itself reach onError.
     */
    override fun deleteSubscription(subscription: AlertSubscription): Single<Boolean> {
        return apiService.deleteSubscription(subscription.id)
            .subscribeOn(Schedulers.io())
            .map { it.code == 200 }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A non-200 code becomes an exception carrying the server's msg. There is no observeOn here,
     * so results arrive on an IO thread, unlike the other getters.
     */
    override fun activeAlerts(): Single<List<ActiveOccurrence>> {
        return apiService.getActiveAlerts()
            .subscribeOn(Schedulers.io())
            .map {
                if (it.code == 200) {
                    return@map it.result
                } else {
                    throw Exception(it.msg)
                }
            }
    }

    /**
     * The request is subscribed here and the method returns Unit, so callers never learn the
     * outcome. The BiConsumer receives either a value or a throwable, and only the throwable is
     * used, to print a stack trace.
     */
    override fun notifyUserEnteredRegion(occurrence: ActiveOccurrence, deviceToken: String) {
        val obj = occurrence.toRequestObj(deviceToken)
        apiService.notifyUserEnteredRegion(obj)
            .subscribeOn(Schedulers.io())
            .subscribe(BiConsumer {_, t ->
                t?.printStackTrace()
            })
    }

    /**
     * Same envelope check as activeAlerts: the result list is returned only for code 200, and
     * otherwise the server msg is raised as an error on the main thread.
     */
    override fun getLocalities(): Single<List<AlertSubscriptionLocality>> {
        return apiService.getLocalities()
            .subscribeOn(Schedulers.io())
            .map {
                if (it.code == 200) {
                    return@map it.result
                } else {
                    throw Exception(it.msg)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The locality id selects which sublocalities the server returns; errors follow the same
     * code-200 rule as getLocalities.
     */
    override fun getSublocalities(localityId: Int): Single<List<AlertSubscriptionSublocality>> {
        return apiService.getSublocalities(localityId)
            .subscribeOn(Schedulers.io())
            .map {
                if (it.code == 200) {
                    return@map it.result
                } else {
                    throw Exception(it.msg)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
