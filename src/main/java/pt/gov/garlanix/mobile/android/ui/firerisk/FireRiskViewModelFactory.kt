/*
 * Supplies a ViewModelProvider with FireRiskViewModel instances built on this one repository,
 * throwing for every other requested class.
 */
package pt.gov.garlanix.mobile.android.ui.firerisk

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import pt.gov.garlanix.mobile.android.data.repositories.FireRiskRepository

class FireRiskViewModelFactory(val repository: FireRiskRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return if (modelClass == FireRiskViewModel::class.java) {
            // The cast holds since modelClass equals FireRiskViewModel's class here.
            FireRiskViewModel(repository) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

}
