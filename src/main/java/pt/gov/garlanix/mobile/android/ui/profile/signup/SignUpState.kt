/*
 * Closed set of sign-up screen states; Error carries a MaiErrorItem, Success a result string.
 */
package pt.gov.garlanix.mobile.android.ui.profile.signup

import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

sealed class SignUpState {

    object Empty: SignUpState()

    object Loading: SignUpState()

    class Error(val error: MaiErrorItem): SignUpState()

    class Success(val result: String): SignUpState()
}
