/*
 * Holds the profile screen state. On creation and on each refreshData call, it asks the repository
 * for the user session and publishes its user to userLiveData, or User.EMPTY on failure. editUser
 * and performLogout send one-off ProfileEvent values through a separate LiveData. Every Rx
 * subscription is collected in one CompositeDisposable.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import pt.gov.garlanix.mobile.android.data.api.model.Session
import pt.gov.garlanix.mobile.android.data.api.model.User
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository
import timber.log.Timber

class ProfileViewModel(val repository: UserRepository) : ViewModel() {

	private val profileEventsObservable = MutableLiveData<ProfileEvent>()
	private val userLiveData = MutableLiveData<User>()
	private val compositeDisposable = CompositeDisposable()

	val userObservable: MutableLiveData<User> get() = userLiveData
	val eventObservable: MutableLiveData<ProfileEvent> get() = profileEventsObservable

	init {
		// Runs in init, so the user is requested as soon as the view model is built.
		refreshData()
	}

	fun refreshData() {
		val disposable = repository.getUserSession().subscribeWith(object :
			DisposableSingleObserver<Session>() {

			override fun onSuccess(session: Session) {
				// postValue hands the value to the main thread, so this works on whatever thread
				// the Single delivers.
				userLiveData.postValue(session.user)
			}

			override fun onError(e: Throwable) {
				// Observers get an empty user instead of no update when the session cannot be
				// read.
				userLiveData.postValue(User.EMPTY)
			}
		})

		compositeDisposable.add(disposable)
	}

	fun editUser() {
		// The value is null until the first session result arrives; an edit before then carries
		// User.EMPTY.
		val user = userLiveData.value ?: User.EMPTY
		profileEventsObservable.postValue(ProfileEvent.EditUser(user))
	}

	fun performLogout() {
		val disposable = repository.logout()
			.subscribeWith(object : DisposableSingleObserver<String>() {

				override fun onSuccess(response: String) {
					Timber.d(response)
					/* Delete user session */
					repository.userSessionStore.deleteSession()
					// Success and error both delete the local session and report logout, so the
					// user is logged out even when the server call fails.
					profileEventsObservable.postValue(ProfileEvent.UserLoggedOut)
				}

				override fun onError(e: Throwable) {
					Timber.e(e)
					/* Delete user session */
					repository.userSessionStore.deleteSession()
					profileEventsObservable.postValue(ProfileEvent.UserLoggedOut)
				}

			})

		compositeDisposable.add(disposable)
	}
}
