/*
 * Builds AlertsViewModel instances for ViewModelProvider and hands each one the repository; asking
 * for any other class throws IllegalArgumentException.
 */
package pt.gov.garlanix.mobile.android.ui.alerts

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepository

class AlertsViewModelFactory(val repository: AlertsRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass == AlertsViewModel::class.java) {
            // The unchecked cast holds because the requested class was just matched.
            return (AlertsViewModel(repository) as T)
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
