/*
 * Runs the activation request through UserRepository and turns its single result into
 * UserModificationsState values on the LiveData that the activation fragment observes.
 */
package pt.gov.garlanix.mobile.android.ui.profile.usermodifications

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import io.reactivex.observers.DisposableSingleObserver

import pt.gov.garlanix.mobile.android.data.api.model.Session
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

class ActivateUserViewModel(val repository: UserRepository) : ViewModel() {
    private val stateObservable = MutableLiveData<UserModificationsState>()


    fun getObservable(): MutableLiveData<UserModificationsState> = stateObservable

    /**
     * Posts Loading, then either Success or a Failure wrapping the throwable in MaiErrorItem; the
     * emitted Session is not kept. postValue hands each value to the main thread, so these
     * callbacks work whatever thread the Single emits on.
     */
    fun activateUser(guid: String) {
        stateObservable.postValue(UserModificationsState.Loading)
        repository.activateUser(guid)
                .subscribeWith(object : DisposableSingleObserver<Session>() {
                    override fun onSuccess(sessionToken: Session) {
                        stateObservable.postValue(UserModificationsState.Success)
                    }

                    override fun onError(e: Throwable) {
                        stateObservable.postValue(UserModificationsState.Failure(MaiErrorItem(e)))
                    }
                })
    }
}
