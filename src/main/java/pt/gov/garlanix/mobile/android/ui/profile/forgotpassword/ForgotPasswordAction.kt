/*
 * One-shot results of a recovery request: a message to show on success, or an error item to
 * display.
 */
package pt.gov.garlanix.mobile.android.ui.profile.forgotpassword

import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

sealed class ForgotPasswordAction {
    class Success(val message: String) : ForgotPasswordAction()
    class Error(val error: MaiErrorItem) : ForgotPasswordAction()
}
