/*
 * Builds LoginViewModel with the held UserRepository when a ViewModelProvider asks for one; any
 * other requested class is rejected with an exception.
 */
package pt.gov.garlanix.mobile.android.ui.profile.login

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository

class LoginViewModelFactory(val repository: UserRepository): ViewModelProvider.Factory {

    override fun <T: ViewModel?> create(modelClass: Class<T>): T {
        // Exact class match: a subclass or any other ViewModel type falls through to the throw.
        if (modelClass == LoginViewModel::class.java) {
            @Suppress("UNCHECKED_CAST")
            return LoginViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
