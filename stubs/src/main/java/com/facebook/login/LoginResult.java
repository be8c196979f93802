/*
 * Stand-in for com.facebook.login.LoginResult (the Facebook SDK's login cannot run here): a
 * successful login, holding its access token.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
