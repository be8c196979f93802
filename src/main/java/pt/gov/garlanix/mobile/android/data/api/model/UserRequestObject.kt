package pt.gov.garlanix.mobile.android.data.api.model

/**
 * Body of the account calls; each call fills only the fields it needs and Gson leaves out the
 * null ones.
 */
data class UserRequestObject(
    val name: String?,
    val email: String?,
    val password: String?,
    val guid: String?
)
