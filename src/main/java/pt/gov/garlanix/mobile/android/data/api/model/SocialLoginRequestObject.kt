package pt.gov.garlanix.mobile.android.data.api.model

/**
 * Body of a social login: the provider and the token it gave (Google's id token or Facebook's
 * access token).
 */
data class SocialLoginRequestObject(val provider: String, val token: String) {
    enum class Provider(val value: String) {
        FACEBOOK("facebook"), GOOGLE("google")
    }
}
