/*
 * Keeps the user being edited and turns its actions into EditUserEvent values on eventsObservable.
 * setUser posts the initial Content, and submitChanges posts Loading and then Success or Error
 * depending on how the repository's update request ends.
 */
package pt.gov.garlanix.mobile.android.ui.profile.edituser

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.reactivex.observers.DisposableSingleObserver
import pt.gov.garlanix.mobile.android.data.api.model.Session
import pt.gov.garlanix.mobile.android.data.api.model.User
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

class EditUserViewModel(private val repository: UserRepository): ViewModel() {

    val eventsObservable = MutableLiveData<EditUserEvent>()
    private var user: User? = null

    fun setUser(user: User) {
        this.user = user
        // postValue dispatches on the main thread later, so if several values are posted before
        // that dispatch, only the last one is delivered.
        eventsObservable.postValue(EditUserEvent.Content(user.name, user.passwordEditable))
    }

    fun submitChanges(name: String, password: String) {
        eventsObservable.postValue(EditUserEvent.Loading)

        // Subscribing starts the request; the Session returned is not used beyond signalling
        // success.
        repository.updateUserData(name, password)
                .subscribeWith(object: DisposableSingleObserver<Session>() {
                    override fun onSuccess(t: Session) {
                        eventsObservable.postValue(EditUserEvent.Success)
                    }

                    override fun onError(e: Throwable) {
                        // The throwable is wrapped so the fragment can turn it into a readable
                        // description.
                        eventsObservable.postValue(EditUserEvent.Error(MaiErrorItem(e)))
                    }
                })

    }
}
