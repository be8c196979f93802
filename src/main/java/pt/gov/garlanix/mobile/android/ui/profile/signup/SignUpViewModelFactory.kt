/*
 * Factory that builds SignUpViewModel with the held UserRepository when a ViewModelProvider asks
 * for that exact class; other classes throw.
 */
package pt.gov.garlanix.mobile.android.ui.profile.signup

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository

class SignUpViewModelFactory(val repository: UserRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass == SignUpViewModel::class.java) {
            // The cast is sound because the class was just checked to be SignUpViewModel.
            @Suppress("UNCHECKED_CAST")
            return SignUpViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
