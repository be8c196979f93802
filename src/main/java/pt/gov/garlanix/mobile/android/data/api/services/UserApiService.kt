/*
 * Declares the Retrofit endpoints for registration, login, profile updates, logout, activation,
 * device tokens, password recovery and token retrieval, all under API_VERSION. Every method except
 * authenticate returns an RxJava Single of an EnvelopeObj, and most of these carry a Session.
 * Authenticate instead returns a Retrofit Call, which the caller must execute or enqueue itself.
 */
package pt.gov.garlanix.mobile.android.data.api.services

import io.reactivex.Single
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj
import pt.gov.garlanix.mobile.android.data.api.model.Session
import pt.gov.garlanix.mobile.android.data.api.model.SocialLoginRequestObject
import pt.gov.garlanix.mobile.android.data.api.model.TokenResponse
import pt.gov.garlanix.mobile.android.data.api.model.UserRequestObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserApiService {
    companion object {
        const val API_VERSION = "v1"
    }

    @POST("$API_VERSION/user/register")
    fun signUpUser(@Body body: UserRequestObject): Single<EnvelopeObj<String>>

    @POST("$API_VERSION/user/login")
    fun loginUser(@Body body: UserRequestObject): Single<EnvelopeObj<Session>>

    @POST("$API_VERSION/user/update")
    fun updateUser(@Body map: UserRequestObject): Single<EnvelopeObj<Session>>

    @POST("$API_VERSION/user/loginsocial")
    fun loginUserWithSocialAccount(@Body body: SocialLoginRequestObject): Single<EnvelopeObj<Session>>

    @GET("$API_VERSION/user/logout")
    fun logout(): Single<EnvelopeObj<String>>

    /**
     * Map bodies let callers send ad hoc key/value fields without a dedicated request class.
     */
    @POST("$API_VERSION/user/activate")
    fun activateUser(@Body body: Map<String, String>): Single<EnvelopeObj<Session>>

    @POST("$API_VERSION/registerdevicetoken")
    fun registerDeviceToken(@Body body: Map<String, String>): Single<EnvelopeObj<String>>

    @POST("$API_VERSION/user/recover")
    fun recoverPassword(@Body map: UserRequestObject): Single<EnvelopeObj<Any>>

    @POST("$API_VERSION/user/newpassword")
    fun newPassword(@Body map: UserRequestObject): Single<EnvelopeObj<Session>>

    /**
     * The form-urlencoded Content-Type is fixed here, but no body parameter is declared, so the
     * credentials travel only in the Authorization header.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("$API_VERSION/token")
    fun authenticate(@Header("Authorization") auth: String): Call<TokenResponse>
}
