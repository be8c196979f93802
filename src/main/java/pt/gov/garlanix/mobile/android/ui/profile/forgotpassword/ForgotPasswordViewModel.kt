/*
 * Sends the recovery request through the repository and reports the outcome on two LiveData
 * streams. State starts as Empty, moves to Loading on submit, and returns to Empty only on error.
 * Results go out as actions. Every update uses postValue, so the Rx callbacks can post from
 * whatever thread the repository emits on.
 */
package pt.gov.garlanix.mobile.android.ui.profile.forgotpassword

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

class ForgotPasswordViewModel(val repository: UserRepository) : ViewModel() {

    val stateObservable = MutableLiveData<ForgotPasswordState>()
    val actionObservable = MutableLiveData<ForgotPasswordAction>()

    private val compositeDisposable = CompositeDisposable()

    init {
        stateObservable.postValue(ForgotPasswordState.Empty)
    }

    fun submitEmailForPAsswordRecovery(email: String) {
        stateObservable.postValue(ForgotPasswordState.Loading)
        compositeDisposable.add(
                repository.recoverPassword(email)
                        .subscribeWith(object : DisposableSingleObserver<String>() {
                            // State stays Loading here, and the fragment hides the spinner itself
                            // when it shows the success dialog.
                            override fun onSuccess(message: String) {
                                actionObservable.postValue(ForgotPasswordAction.Success(message))
                            }

                            override fun onError(e: Throwable) {
                                // This resets the screen, which also clears the typed email,
                                // before the failure is reported wrapped in an error item.
                                stateObservable.postValue(ForgotPasswordState.Empty)
                                actionObservable.postValue(ForgotPasswordAction.Error(MaiErrorItem(e)))
                            }
                        })
        )
    }
}
