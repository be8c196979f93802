/*
 * Builds the activation and password-reset view models and hands each one the same UserRepository,
 * because the default provider cannot pass constructor arguments. The requested class is compared
 * by exact equality, so any other class, subclasses included, throws IllegalArgumentException.
 */
package pt.gov.garlanix.mobile.android.ui.profile.usermodifications

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository

class UserModificationsViewModelFactory(val repository: UserRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return with(modelClass) {
            when (this) {
                ActivateUserViewModel::class.java -> ActivateUserViewModel(repository) as T
                ResetPasswordViewModel::class.java -> ResetPasswordViewModel(repository) as T
                else -> throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
