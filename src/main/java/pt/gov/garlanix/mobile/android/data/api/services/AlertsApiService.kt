/*
 * Declares the Retrofit endpoints for alert subscriptions, alert notifications, active occurrences
 * and region lists. Every path is prefixed with API_VERSION, and every call returns an RxJava
 * Single that emits one EnvelopeObj wrapping the payload, or an error. Subscriptions are created
 * with POST, then read, updated with PUT and deleted on the same notifications/{id} path, with the
 * Int id substituted into the URL. No request is sent until a caller subscribes to the returned
 * Single.
 */
package pt.gov.garlanix.mobile.android.data.api.services

import com.google.gson.JsonObject
import io.reactivex.Single
import pt.gov.garlanix.mobile.android.data.api.model.ActiveOccurrence
import pt.gov.garlanix.mobile.android.data.api.model.ActiveOccurrenceRequestObj
import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionLocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionRequestObj
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionSublocality
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface AlertsApiService {
    companion object {
        /**
         * A compile-time constant, so it can be spliced into the annotation strings below;
         * changing it moves every endpoint in this interface.
         */
        const val API_VERSION = "v1"
    }

    @POST("$API_VERSION/GenerateAlert")
    fun notifyUserEnteredRegion(@Body body: ActiveOccurrenceRequestObj): Single<EnvelopeObj<Unit>>

    @POST("$API_VERSION/notifications")
    fun createSubscription(@Body requestObj: AlertSubscriptionRequestObj): Single<EnvelopeObj<List<AlertSubscription>>>

    /**
     * Create and update both answer with a list of subscriptions rather than a single
     * subscription.
     */
    @PUT("$API_VERSION/notifications/{id}")
    fun updateSubscription(@Path("id") id: Int, @Body requestObj: AlertSubscriptionRequestObj): Single<EnvelopeObj<List<AlertSubscription>>>

    @GET("$API_VERSION/notifications")
    fun getSubscriptions(): Single<EnvelopeObj<List<AlertSubscription>>>

    /**
     * Each map entry is sent as one query parameter, so the caller chooses the filters by key.
     */
    @GET("$API_VERSION/notifications/alerts")
    fun getAlerts(@QueryMap data: Map<String, String>): Single<EnvelopeObj<List<AlertNotification>>>

    @GET("$API_VERSION/notifications/{id}")
    fun getSubscription(@Path("id") id: Int): Single<EnvelopeObj<List<AlertSubscription>>>

    @DELETE("$API_VERSION/notifications/{id}")
    fun deleteSubscription(@Path("id") id: Int): Single<EnvelopeObj<String>>

    @GET("$API_VERSION/occurrence/active")
    fun getActiveAlerts(): Single<EnvelopeObj<List<ActiveOccurrence>>>

    @GET("$API_VERSION/distritos ")
    fun getLocalities(): Single<EnvelopeObj<List<AlertSubscriptionLocality>>>

    @GET("$API_VERSION/concelhos/{id} ")
    fun getSublocalities(@Path("id") id: Int): Single<EnvelopeObj<List<AlertSubscriptionSublocality>>>

    @POST("$API_VERSION/notifications/alerts/markasread")
    fun markAsRead(@Body body: JsonObject): Single<EnvelopeObj<Any>>
}
