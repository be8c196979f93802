/*
 * Builds ProfileViewModel for ViewModelProvider, passing in the factory's UserRepository; a
 * request for any other class throws IllegalArgumentException.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository

class ProfileViewModelFactory(val repository: UserRepository) :
	ViewModelProvider.Factory {

	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		// This is an exact class match, so a subclass of ProfileViewModel is rejected.
		return if (modelClass == ProfileViewModel::class.java) {
			@Suppress("UNCHECKED_CAST")
			ProfileViewModel(repository) as T
		} else {
			throw IllegalArgumentException("Unknown ViewModel class")
		}
	}
}
