/*
 * Holds sign-up state as LiveData starting at Empty; registerUser posts Loading, then Success with
 * the repository's string or Error wrapping the throwable. Subscriptions are collected in
 * compositeDisposable.
 */
package pt.gov.garlanix.mobile.android.ui.profile.signup

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

class SignUpViewModel(val repository: UserRepository) : ViewModel() {

    private val signUpState = MutableLiveData<SignUpState>()
    private val compositeDisposable = CompositeDisposable()

    init {
        signUpState.postValue(SignUpState.Empty)
    }

    fun getStateObservable() = signUpState

    fun registerUser(name: String, email: String, password: String) {
        signUpState.postValue(SignUpState.Loading)
        // The Single yields a String, not a Session, and that string becomes the success dialog's
        // message.
        val disposable = repository.registerUser(name, email, password).subscribeWith(object : DisposableSingleObserver<String>(){
            override fun onSuccess(t: String) {
                signUpState.postValue(SignUpState.Success(t))
            }

            override fun onError(e: Throwable) {
                signUpState.postValue(SignUpState.Error(MaiErrorItem(e)))
            }

        })
        // Held so the request can be disposed together with the others.
        compositeDisposable.add(disposable)
    }

}
