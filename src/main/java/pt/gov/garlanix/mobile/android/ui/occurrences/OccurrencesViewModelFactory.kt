/*
 * Creates OccurrencesViewModel with the given repository, so ViewModelProvider can build it
 * despite its constructor argument; asking for any other class throws IllegalArgumentException.
 */
package pt.gov.garlanix.mobile.android.ui.occurrences

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import pt.gov.garlanix.mobile.android.data.repositories.OccurrencesRepository

class OccurrencesViewModelFactory(val repository: OccurrencesRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass != OccurrencesViewModel::class.java) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return OccurrencesViewModel(repository) as T
    }
}
