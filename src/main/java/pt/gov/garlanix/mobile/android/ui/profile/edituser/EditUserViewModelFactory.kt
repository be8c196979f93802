/*
 * Supplies EditUserViewModel with a UserRepository, which the default ViewModel construction
 * cannot pass in.
 */
package pt.gov.garlanix.mobile.android.ui.profile.edituser

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository

class EditUserViewModelFactory(private val repository: UserRepository): ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Only one view model type is supported; asking for any other class fails here.
        if (modelClass != EditUserViewModel::class.java) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }

        // The unchecked cast holds because the check above guarantees that T is EditUserViewModel.
        return EditUserViewModel(repository) as T
    }
}
