/*
 * Gives ViewModelProvider a way to build EditableSubscriptionViewModel with its AlertsRepository,
 * since the provider's default factory can only call no-argument constructors. Any other requested
 * class throws IllegalArgumentException.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepository

class EditableSubscriptionViewModelFactory(
        val repository: AlertsRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

        // The class must match exactly; subclasses and other view models are rejected.
        if (modelClass == EditableSubscriptionViewModel::class.java) {
            @Suppress("UNCHECKED_CAST") // This is fine, we're casting to what we've checked is okay in the check above.
            return EditableSubscriptionViewModel(repository) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
