/*
 * Tracks a login request as LiveData of LoginState, fed by three repository calls: email and
 * password, a Facebook token, or a Google token. Each call posts Loading, then posts Success with
 * the returned Session or Error wrapping the throwable. Every subscription joins one
 * CompositeDisposable, which is cleared in onCleared, so no state is posted after the view model
 * is gone. postValue hands values to the main thread and keeps only the latest pending one, so a
 * fast result can replace Loading before any observer sees it.
 */
package pt.gov.garlanix.mobile.android.ui.profile.login

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import pt.gov.garlanix.mobile.android.data.api.model.Session
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

class LoginViewModel(val repository: UserRepository) : ViewModel() {

    /**
     * Single source of screen state; only this class posts to it, and observers get the latest
     * value when they subscribe.
     */
    private val loginState = MutableLiveData<LoginState>()
    private val compositeDisposable = CompositeDisposable()

    init {
        // Posted rather than set so construction works off the main thread; the first observer
        // gets Empty once the main thread runs.
        loginState.postValue(LoginState.Empty)
    }

    /**
     * Returns the MutableLiveData itself, typed as mutable.
     */
    fun getStateObservable() = loginState

    fun performLogin(email: String, password: String) {
        // Posted before subscribing, so Loading is queued ahead of any result, though postValue
        // may merge them if the result comes quickly.
        loginState.postValue(LoginState.Loading)
        // subscribeWith returns the observer passed in, which is itself a Disposable; no scheduler
        // is chosen here, so threading follows the repository's Single.
        val disposable = repository.login(email, password).subscribeWith(object : DisposableSingleObserver<Session>() {
            override fun onSuccess(session: Session) {
                loginState.postValue(LoginState.Success(session))
            }

            override fun onError(e: Throwable) {
                // The raw throwable is wrapped; turning it into text is left to MaiErrorItem when
                // the screen shows it.
                loginState.postValue(LoginState.Error(MaiErrorItem(e)))
            }

        })
        // Kept so the subscription is disposed with the group when the view model is cleared.
        compositeDisposable.add(disposable)
    }

    /**
     * Same state sequence as performLogin, and its subscription is kept in compositeDisposable too.
     */
    fun performLoginWithFacebook(token: String) {
        loginState.postValue(LoginState.Loading)
        compositeDisposable.add(repository.loginWithFacebook(token).subscribeWith(object : DisposableSingleObserver<Session>() {
            override fun onSuccess(session: Session) {
                loginState.postValue(LoginState.Success(session))
            }

            override fun onError(e: Throwable) {
                loginState.postValue(LoginState.Error(MaiErrorItem(e)))
            }

        }))
    }

    /**
     * Same state sequence as performLogin, and its subscription is kept in compositeDisposable too.
     */
    fun performLoginWithGoogle(token: String) {
        loginState.postValue(LoginState.Loading)
        compositeDisposable.add(repository.loginWithGoogle(token).subscribeWith(object : DisposableSingleObserver<Session>() {
            override fun onSuccess(session: Session) {
                loginState.postValue(LoginState.Success(session))
            }

            override fun onError(e: Throwable) {
                loginState.postValue(LoginState.Error(MaiErrorItem(e)))
            }

        }))
    }

    override fun onCleared() {
        // clear() disposes every stored subscription and keeps the container usable, unlike
        // dispose().
        compositeDisposable.clear()
    }

}
