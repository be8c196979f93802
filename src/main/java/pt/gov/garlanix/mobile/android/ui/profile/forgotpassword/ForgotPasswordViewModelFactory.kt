/*
 * Lets the ViewModel provider build the view model with a repository argument. Only
 * ForgotPasswordViewModel is accepted, and any other class throws, so the unchecked cast to T
 * holds.
 */
package pt.gov.garlanix.mobile.android.ui.profile.forgotpassword

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import pt.gov.garlanix.mobile.android.data.repositories.UserRepository

class ForgotPasswordViewModelFactory(val repository: UserRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass != ForgotPasswordViewModel::class.java) throw IllegalArgumentException("Unknown ViewModel class")
        return ForgotPasswordViewModel(repository) as T
    }

}
