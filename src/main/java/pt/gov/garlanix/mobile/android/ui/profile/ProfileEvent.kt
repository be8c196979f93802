/*
 * One-off profile screen outcomes: open editing with a user, logged out, or an error message.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import pt.gov.garlanix.mobile.android.data.api.model.User

sealed class ProfileEvent {

    class EditUser(val user: User) : ProfileEvent()

    object UserLoggedOut : ProfileEvent()

    class Error(val message: String) : ProfileEvent()
}
