/*
 * Sealed set of login screen states; LoginFragment's observer handles all four, Empty, Loading,
 * Error and Success.
 */
package pt.gov.garlanix.mobile.android.ui.profile.login

import pt.gov.garlanix.mobile.android.data.api.model.Session
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

sealed class LoginState {
    class Success(val session: Session) : LoginState()
    object Empty : LoginState()
    object Loading : LoginState()
    class Error(val error: MaiErrorItem) : LoginState()
}
