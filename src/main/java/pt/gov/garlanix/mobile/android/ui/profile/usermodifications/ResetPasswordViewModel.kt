/*
 * Submits a new password through UserRepository and reports progress and outcome to the reset
 * screen as UserModificationsState values on LiveData.
 */
package pt.gov.garlanix.mobile.android.ui.profile.usermodifications

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import io.reactivex.observers.DisposableSingleObserver

import pt.gov.garlanix.mobile.android.data.repositories.UserRepository
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

class ResetPasswordViewModel(val repository: UserRepository) : ViewModel() {
    private val stateObservable = MutableLiveData<UserModificationsState>()

    fun getObservable(): MutableLiveData<UserModificationsState> = stateObservable

    /**
     * Posts Loading, then Success or a Failure wrapping the throwable in MaiErrorItem; the string
     * the Single emits is ignored. postValue moves delivery to the main thread whatever thread the
     * result arrives on.
     */
    fun resetPassword(guid: String, newPassword: String) {
        stateObservable.postValue(UserModificationsState.Loading)
        repository.resetPassword(guid, newPassword)
                .subscribeWith(object : DisposableSingleObserver<String>() {
                    override fun onSuccess(success: String) {
                        stateObservable.postValue(UserModificationsState.Success)
                    }

                    override fun onError(e: Throwable) {
                        stateObservable.postValue(UserModificationsState.Failure(MaiErrorItem(e)))
                    }
                })
    }

}
