package pt.gov.garlanix.mobile.android.data.repositories

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pt.gov.garlanix.mobile.android.data.api.UserSessionDataStore
import pt.gov.garlanix.mobile.android.data.api.model.Session
import pt.gov.garlanix.mobile.android.data.api.model.SocialLoginRequestObject
import pt.gov.garlanix.mobile.android.data.api.model.UserRequestObject
import pt.gov.garlanix.mobile.android.data.api.services.UserApiService
import java.util.HashMap

/**
 * Handle all the user related work such as data persistence and reads
 * and interact with the network via the profileService and the UserSessionDataStore.
 */
class UserRepository(val userSessionStore: UserSessionDataStore,
                     val profileService: UserApiService) {

    fun getUserSession(): Single<Session> {
        // The store is read at subscription time, so each subscriber sees the session as it is
        // then.
        return Single.create({ emitter ->
            val session = userSessionStore.session
            if (session != null) {
                emitter.onSuccess(session)
            } else {
                // A missing session is signalled as an error, so callers must handle onError to
                // treat the user as logged out.
                emitter.onError(Exception("No session store."))
            }
        })
    }

    /**
     * Performs the user registration and displays an error or a success message
     * to the presenter.
     */
    fun registerUser(name: String, email: String, password: String): Single<String> {
        // The email argument is passed even though the server response is reduced to its message
        // text.
        return profileService.signUpUser(UserRequestObject(name, email, password, null))
                .subscribeOn(Schedulers.io())
                .map { it.msg }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Logins with the provided credentials.
     */
    fun login(email: String, password: String): Single<Session> {
        // Name and guid are null, so only email and password are sent for login.
        return profileService.loginUser(UserRequestObject(null, email, password, null))
                .subscribeOn(Schedulers.io())
                .map { it ->
                    val session = it.result
                    // Storing the session runs inside map on the io scheduler, before switching to
                    // the main thread. It is saved even if the subscriber is disposed on delivery.
                    userSessionStore.storeSession(session)
                    session
                }
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Logins with facebook.
     *
     * @param token the access token from facebook
     */
    fun loginWithFacebook(token: String): Single<Session> {
        return performSocialLogin(SocialLoginRequestObject(SocialLoginRequestObject.Provider.FACEBOOK.value, token))
    }

    /**
     * Logins with google.
     *
     * @param token the access token from google
     */
    fun loginWithGoogle(token: String): Single<Session> {
        return performSocialLogin(SocialLoginRequestObject(SocialLoginRequestObject.Provider.GOOGLE.value, token))
    }

    /**
     * Shared by both providers. The provider value and the token are the only fields sent.
     */
    private fun performSocialLogin(requestObject: SocialLoginRequestObject): Single<Session> {
        return profileService.loginUserWithSocialAccount(requestObject)
                .subscribeOn(Schedulers.io())
                .map { it ->
                    val session = it.result
                    userSessionStore.storeSession(session)
                    session
                }
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Updates the user data and displays an error or a success message
     * to the presenter. The email is not updated when this method is called.
     */
    fun updateUserData(name: String, password: String): Single<Session> {
        // Email is null, so the request never carries an email change.
        return profileService.updateUser(UserRequestObject(name, null, password, null))
                .subscribeOn(Schedulers.io())
                .map { it ->
                    val session = it.result
                    userSessionStore.storeSession(session)
                    session
                }
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Retrieves a new password.
     */
    fun recoverPassword(email: String): Single<String> {
        return profileService.recoverPassword(UserRequestObject(null, email, null, null))
                .subscribeOn(Schedulers.io())
                .map { it.msg }
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Resets the password from the recover password flow.
     */
    fun resetPassword(guid: String, newPassword: String): Single<String> {
        // The guid comes from the recover-password flow. The returned session is stored, but only
        // the message is passed on.
        return profileService.newPassword(UserRequestObject(null, null, newPassword, guid))
                .subscribeOn(Schedulers.io())
                .map { it ->
                    val session = it.result
                    userSessionStore.storeSession(session)
                    it.msg
                }
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Activates the user account with the given validation guid.
     */
    fun activateUser(guid: String): Single<Session> {
        // The key name must match what the activation endpoint expects. It carries the guid only.
        val map = HashMap<String, String>()
        map.put("guidvalidation", guid)
        return profileService.activateUser(map)
                .subscribeOn(Schedulers.io())
                .map { it->
                    val session = it.result
                    userSessionStore.storeSession(session)
                    session
                }
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @return an observable with the network response
     */
    fun logout(): Single<String> {
        // The local session is not cleared here. Only the server message is returned.
        return profileService.logout()
                .subscribeOn(Schedulers.io())
                .map { it.msg }
                .observeOn(AndroidSchedulers.mainThread());
    }
}
