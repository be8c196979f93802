package pt.gov.garlanix.mobile.android.data.api.model

/**
 * A signed-in session: the token sent as x-auth-user and the user's data. It is stored as JSON in
 * the preferences, so user is worked out from the stored fields rather than kept beside them.
 */
class Session(
    val token: String,
    var name: String,
    var email: String,
    val passwordEditable: Boolean
) {
    val user: User
        get() = User(name, email, passwordEditable)
}
