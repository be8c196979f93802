/*
 * Builds SubscriptionsViewModel with the given repository on behalf of ViewModelProviders, since
 * that view model needs a constructor argument. A request for any other class throws
 * IllegalArgumentException.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepositoryContract

class SubscriptionsViewModelFactory(val repository: AlertsRepositoryContract): ViewModelProvider.Factory {
    override fun <T: ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass != SubscriptionsViewModel::class.java) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        // The unchecked cast holds because the check above ensures that T is
        // SubscriptionsViewModel.
        return SubscriptionsViewModel(repository) as T
    }
}
