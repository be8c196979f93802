/*
 * Screen states: Loading shows the spinner, and Empty hides it and clears the email field.
 */
package pt.gov.garlanix.mobile.android.ui.profile.forgotpassword

sealed class ForgotPasswordState {
    object Loading : ForgotPasswordState()
    object Empty : ForgotPasswordState()
}
