/*
 * Lets ViewModelProviders build LocalityPickerViewModel with the given repository, which the
 * default no-argument construction cannot supply; requesting any other class throws
 * IllegalArgumentException.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepositoryContract

class LocalityPickerViewModelFactory(val repository: AlertsRepositoryContract) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass == LocalityPickerViewModel::class.java) {
            return LocalityPickerViewModel(repository) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }

    }

}
