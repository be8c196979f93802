/*
 * Reply of a token endpoint. Only the access token is read.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("access_token")
    public String accessToken;
}
